/*
 * Fetches one page of job listings from the jobs API on a background thread and hands the parsed
 * Job objects to a JobLoadInterface listener on the main thread. Callers set up the task with
 * chained setters before execute: a request type, a filter, extra query variables, or a next-page
 * URL. doInBackground turns the request type and the collected query variables into a GET URL and
 * returns the raw body, or an empty string on failure. onPostExecute parses the JSON body. The
 * shared bundle carries failure details from the background step to onPostExecute, and nextPageUrl
 * is read from each response so that a later task can ask for the following page.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.JobRequestFilter;
import com.mirivex.truckdrivingjobs.objects.RequestType;
import com.mirivex.truckdrivingjobs.objects.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsRequestTask extends AsyncTask<String, String, String> {
    private JobLoadInterface jobLoadInterface;
    /**
     * Query parameters collected by addQueryVariable, where a repeated key overwrites the earlier
     * value; the map becomes a query string only for request types other than NEXT.
     */
    private HashMap<String,String> queryVariables;
    /**
     * Empty until a response is parsed or setNextPageUrl is called; a JSON null next_page_url
     * arrives as the string "null", which isNextPageUrlSet also treats as unset.
     */
    private String nextPageUrl = "";
    private RequestType requestType;
    private User user;
    /**
     * Recreated on each doInBackground run; its "message" entry is the text the user sees if the
     * load fails, and the other keys record the response code or exception message.
     */
    private Bundle bundle;
    private JobRequestFilter jobRequestFilter;

    public JobsRequestTask(User user) {
        this.user = user;
        queryVariables = new HashMap<String,String>();
    }

    public JobsRequestTask addListener(JobLoadInterface jobLoadInterface) {
        this.jobLoadInterface = jobLoadInterface;

        return this;
    }

    @Override
    protected String doInBackground(String... strings) {
        URL url = null;
        String result = new String();
        HttpURLConnection urlConnection = null;
        // Starting with an empty message means onPostExecute always finds a message, even when the
        // NEXT branch returns early without recording an error.
        bundle = new Bundle();
        bundle.putString("message","");

        try {
            // limit and site_id are added for every type, but NEXT ignores the map and uses the
            // server's URL as given.
            addQueryVariable("limit", "50");
            addQueryVariable("site_id", user.getSiteId().toString());

            // A null requestType makes this switch throw a NullPointerException, which the
            // RuntimeException handler below turns into the "System error." message and an empty
            // result.
            switch (requestType) {
                case PREQUALIFIED:
                    // Show only prequalified jobs around the user's zip
                    addQueryVariable("pre_qualified", "true");
                    addQueryVariable("user_id", user.getId().toString());
                    addQueryVariable("location", user.getZip());

                    url = new URL(
                            TDJ.getContext().getString(R.string.job_request_url)
                                    + TDJ.getQueryString(queryVariables)
                    );
                    break;
                case PREQUALIFIED_FILTER:
                    addQueryVariable("pre_qualified", "true");

                    // Apply all the filters and apply defaults where none are selected
                    addQueryVariable("user_id", user.getId().toString());

                    if (!jobRequestFilter.getSelectedCompany().toString().equals("")) {
                        addQueryVariable("company_id", jobRequestFilter.getSelectedCompany().id.toString());
                    }

                    // Do they want to change the location for the search?
                    if (!jobRequestFilter.getSelectedLocation().toString().equals("")) {
                        // A chosen location replaces the user's zip and gets a default radius of
                        // 0.1, which the distance check below may overwrite.
                        addQueryVariable("location", jobRequestFilter.getSelectedLocation().toString());
                        // Add a small radius around the selected location
                        addQueryVariable("radius", "0.1");
                    }
                    else {
                        addQueryVariable("location", user.getZip());
                    }

                    // Use the selected radius
                    if (jobRequestFilter.distance.getValue() > 0) {
                        // This overrides the 0.1 default: a distance of 25 sends radius=25, while
                        // a distance of 0 keeps 0.1, or sends no radius when the user's zip is
                        // used.
                        addQueryVariable("radius", String.valueOf(jobRequestFilter.distance.getValue()));
                    }

                    url = new URL(
                            TDJ.getContext().getString(R.string.job_request_url)
                                    + TDJ.getQueryString(queryVariables)
                    );

                    break;
                // Builds on whatever query variables the caller added earlier, such as key_words,
                // and adds the filter's company, radius and driver/haul types.
                case SEARCH_FILTER:
                    if (!jobRequestFilter.getSelectedCompany().toString().equals("")) {
                        addQueryVariable("company_id", jobRequestFilter.getSelectedCompany().id.toString());
                    }

                    if (jobRequestFilter.distance.getValue() > 0) {
                        addQueryVariable("radius", String.valueOf(jobRequestFilter.distance.getValue()));
                    }

                    String driverAndHaulTypes = jobRequestFilter.getSelectedDriverAndHaulTypesString();
                    String queryKeyWords = queryVariables.get("key_words");

                    // When both exist, the filter types are appended to the caller's key words, so
                    // key_words "A" with types "B" becomes "A, B"; with no types selected,
                    // key_words stays as the caller set it.
                    if (driverAndHaulTypes.length() > 0) {
                        if (queryKeyWords.length() > 0) {
                            driverAndHaulTypes = queryKeyWords + ", " + driverAndHaulTypes;
                        }
                        addQueryVariable("key_words", driverAndHaulTypes);
                    }

                    url = new URL(
                            TDJ.getContext().getString(R.string.job_request_url)
                                    + TDJ.getQueryString(queryVariables)
                    );
                    break;
                // Sends only the caller's query variables plus limit and site_id.
                case SEARCH:
                    url = new URL(
                            TDJ.getContext().getString(R.string.job_request_url)
                                    + TDJ.getQueryString(queryVariables)
                    );
                    break;
                case NEXT:
                    // With no usable next-page URL, the empty result makes onPostExecute report a
                    // failure whose message is still empty.
                    if (isNextPageUrlSet()) {
                        url = new URL(nextPageUrl);
                    }
                    else {
                        return "";
                    }
                    break;
                default:
                    return "";
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", TDJ.getContext().getString(R.string.authorizationValue));
            urlConnection.setRequestMethod("GET");
            // Only the connect phase is bounded, at 10 seconds; no timeout is set here for reading
            // the response.
            urlConnection.setConnectTimeout(10000);

            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 leaves result empty, so onPostExecute takes the failure
            // path with the response code and message stored below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    int count;
                    // The body is read in 1024-byte chunks into memory and decoded as UTF-8 once
                    // complete.
                    byte data[] = new byte[1024];
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    while ((count = in.read(data)) != -1) {
                        body.write(data, 0, count);
                    }
                    result = body.toString("UTF-8");

                } catch (IOException e) {
                    e.printStackTrace();
                    // Text read before the failure is dropped, so the failure is reported; the
                    // message stays empty.
                    result = "";
                    bundle.putString("io_failure",e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } else {
                // Http Error
                if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    // Server error, not because of user
                    bundle.putInt("response_code",responseCode);
                    bundle.putString("message","Server not responding. Try again later.");
                }
                else {
                    // Any other error code
                    bundle.putInt("response_code",responseCode);
                    bundle.putString("message","Http error.");
                }
                urlConnection.disconnect();
            }

        } catch (IOException e) {
            // Covers malformed URLs and connection failures; the result stays empty, so the
            // listener is told the load failed.
            if (urlConnection != null) urlConnection.disconnect();
            e.printStackTrace();
            bundle.putString("http_request_failure",e.getMessage());
            bundle.putString("message","Network Error.");
        } catch (RuntimeException e) {
            bundle.putString("runtime_exception",e.getMessage());
            bundle.putString("message","System error.");
        }

        return result;
    }

    // Once data is returned to the thread handle it here
    @Override
    protected void onPostExecute(String response) {

        // An empty body from a 200 response cannot be told apart from a failure here.
        if (response.equals("")){
            // The request failed or returned nothing

            // If there's a listener go through there
            if (jobLoadInterface != null) {
                jobLoadInterface.jobsFailedLoading(bundle);
            }
            // Otherwise show a toast and log the failure
            else {
                // Without a listener, the stored message is shown as a toast and the whole bundle
                // is logged as an analytics event.
                Toast.makeText(TDJ.getContext(),bundle.getString("message"),Toast.LENGTH_SHORT).show();
                FirebaseAnalytics.getInstance(TDJ.getContext()).logEvent("jobs_failed_loading",bundle);
            }
            return;
        }

        ArrayList<Job> jobs = new ArrayList<>();
        Job job;
        ArrayList<String> zips = new ArrayList<>();

        try {
            JSONObject jsonArrayContainer = new JSONObject(response);

            // Saved before the data array is checked, so even an empty page updates the URL that
            // getNextPageUrl returns.
            nextPageUrl = jsonArrayContainer.getString("next_page_url");

            JSONArray jsonArray = jsonArrayContainer.getJSONArray("data");

            if (jsonArray.length() < 1) {
                jobLoadInterface.jobsFinishedLoading(jobs);
                return;
            }

            JSONObject jsonObject;
            JSONObject campaignObject;
            for (int i = 0; i < jsonArray.length(); i++){
                jsonObject = new JSONObject(jsonArray.getString(i));

                job = new Job();
                job.id = jsonObject.getString("id");
                job.headline = jsonObject.getString("headline");
                // Only the headline and summary have their entities decoded; the full description
                // is kept as sent.
                job.headline = filterAnnoyingHtmlCodes(job.headline);

                job.description = jsonObject.getString("description");
                job.descriptionSummary = jsonObject.getString("description_summary");
                job.descriptionSummary = filterAnnoyingHtmlCodes(job.descriptionSummary);

                job.setDatePost(jsonObject.getString("date_post"));
                campaignObject = jsonObject.getJSONObject("campaign");

                // A JSON null phone is read as the string "null", and in that case the campaign's
                // call number is used instead.
                job.phone = jsonObject.getString("phone").equals("null") ? campaignObject.getString("call_number") : jsonObject.getString("phone");
                job.companyId = jsonObject.getString("company_id");
                job.companyName = jsonObject.getString("company_name");
                job.zip = jsonObject.getString("zip");
                job.city = jsonObject.getString("city");
                job.state = jsonObject.getString("state");
                job.latitude = jsonObject.getJSONObject("location").getString("lat");
                job.longitude = jsonObject.getJSONObject("location").getString("lon");
                job.area = jsonObject.getString("area");
                job.setApiLinks(jsonObject.getString("api_links"));
                // A relative path is prefixed with the base URL resource; a JSON null gives an
                // empty string.
                job.fullUrl = !jsonObject.getString("full_url").equals("null") ? TDJ.getContext().getString(R.string.cigBaseUrl) + jsonObject.getString("full_url") : "";
                job.webView = !jsonObject.getString("web_view").equals("null") ? TDJ.getContext().getString(R.string.cigBaseUrl) + jsonObject.getString("web_view") : "";

                jobs.add(job);
                zips.add(job.zip);
            }

        } catch (JSONException e) {
            // A parse error stops the loop, but the jobs parsed before the bad entry are still
            // delivered below as a successful load.
            e.printStackTrace();
        }

        jobLoadInterface.jobsFinishedLoading(jobs);
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    /**
     * Also switches the request type to NEXT, so a later setRequestType call would replace it.
     */
    public JobsRequestTask setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
        requestType = RequestType.NEXT;
        return this;
    }

    public boolean isNextPageUrlSet() {
        // False for both the empty default and the string "null" that a JSON null next_page_url
        // becomes.
        return (!nextPageUrl.equals("") && !nextPageUrl.equals("null") ?  true : false);
    }

    /**
     * Decodes a fixed set of HTML entities in listing text, then tidies entities that were cut in
     * half where the server truncated the text.
     */
    private String filterAnnoyingHtmlCodes(String input) {
        // &amp;
        // &#39;
        // &nbsp;
        // &ndash;
        // &#150;
        // &rsquo;
        // &bull;

        String output = input.replace("&amp;", "&")
                .replace("&#39;","'")
                .replace("&nbsp;","\u00a0")
                .replace("&ndash;","–")
                .replace("&#150;", "–")
                .replace("&rsquo;","’")
                .replace("&bull;", "•");


        // Find cut off words and cut them off at the ellipse
        Pattern pattern = Pattern.compile("(&\\w{1,6}\\.\\.\\.)");
        // Full entities have already been replaced, so this matches only a truncated one of 1 to 6
        // word characters before an ellipsis; for example, "Great pay &nbs..." becomes "Great pay
        // ...".
        Matcher matcher = pattern.matcher(output);
        if (matcher.find()) {
            output = matcher.replaceAll("...");
        }

        return output;
    }

    public JobsRequestTask setFilterParameters(JobRequestFilter jobRequestFilter) {
        this.jobRequestFilter = jobRequestFilter;

        return this;
    }

    /**
     * Null values are skipped, so a null user zip leaves "location" absent instead of being sent;
     * callers can also use this before execute to add parameters such as key_words.
     */
    public JobsRequestTask addQueryVariable(String key, String value) {
        // Only set the value if it's not null
        if (value != null) {
            queryVariables.put(key,value);
        }
        return this;
    }

    public JobsRequestTask setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * Both callbacks run on the main thread from onPostExecute: the finished callback gets the
     * parsed list, which may be empty, and the failed callback gets the bundle of error details.
     */
    public static interface JobLoadInterface {
        void jobsFinishedLoading(ArrayList<Job> jobs);
        void jobsFailedLoading(Bundle bundle);
    }
}
