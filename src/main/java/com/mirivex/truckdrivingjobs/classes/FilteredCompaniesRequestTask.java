/*
 * Fetches a list of companies from a remote endpoint on a background thread and reports the parsed
 * result to one registered listener. Callers configure the task with chained setters that return
 * the task itself, then execute it. doInBackground needs the user and request type to be set. It
 * builds the query, performs an authorized GET and returns the body as a string. It returns an
 * empty string when the request type is unhandled, the status is not 200 or an IOException occurs,
 * and records the cause in a Bundle. onPostExecute treats the empty string as failure and hands
 * that Bundle to the listener; otherwise it turns the JSON array into Company objects.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.os.AsyncTask;
import android.os.Bundle;

import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Company;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredCompaniesRequestTask extends AsyncTask<String, String, String> {
    private FilteredCompaniesRequest filteredCompaniesRequest;
    /**
     * Entries persist for the task's lifetime, so variables added by the caller before execute are
     * sent together with those added in doInBackground; a repeated key keeps the last value.
     */
    private HashMap<String, String> queryVariables = new HashMap<>();
    private RequestType requestType;
    private User user;
    /**
     * Created fresh in doInBackground and read by onPostExecute after it returns, so it describes
     * only the current run's failure.
     */
    private Bundle bundle;

    @Override
    protected String doInBackground(String... strings) {
        android.os.Process.setThreadPriority(1);
        bundle = new Bundle();
        try {
            // The site id is added for every request type, so a user must be set before execute.
            addQueryVariable(TDJ.getContext().getString(R.string.siteId), user.getSiteId().toString());
            // SEARCH_FILTER sends only the site id. Any type without a case returns an empty
            // string with an empty bundle, so the listener gets a failure carrying no keys.
            switch (requestType) {
                case SEARCH_FILTER:
                    break;
                case PREQUALIFIED_FILTER:
                    addQueryVariable("pre_qualified", Boolean.TRUE.toString());
                    addQueryVariable(TDJ.getContext().getString(R.string.userId), user.getId().toString());
                    // A null zip is dropped by addQueryVariable, so the location parameter is
                    // simply omitted.
                    addQueryVariable("location", user.getZip());
                    break;
                default:
                    return "";
            }
            String url_path = TDJ.getContext().getString(R.string.filtered_companies_request_url) + TDJ.getQueryString(queryVariables);
            URL url = new URL(url_path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", TDJ.getContext().getString(R.string.authorizationValue));
            urlConnection.setRequestMethod("GET");
            // Reading the status sends the request; connection errors thrown here are caught by
            // the outer handler.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    // Reads the body in chunks of up to 1024 bytes until read returns -1, then
                    // decodes it whole.
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        response.write(buffer, 0, bufferLength);
                    }
                    // A 200 response with an empty body also yields an empty string, which
                    // onPostExecute reports as a failure with an empty bundle.
                    return response.toString("UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Falls through to the final return of an empty string, so the listener
                    // receives this message under io_failure.
                    bundle.putString("io_failure", e.getMessage());
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                // Any status other than 200 is recorded as is; for example, a 404 reply gives
                // response_code 404 and no body is read.
                bundle.putInt("response_code", responseCode);
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            // Also catches a malformed URL from the concatenated path, since that exception is an
            // IOException.
            bundle.putString("http_request_failure", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        // The empty string is the only failure signal from doInBackground.
        if (response.equals("")) {
            filteredCompaniesRequest.filteredCompaniesRequestFailed(bundle);
            return;
        }
        ArrayList<Company> companies = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                Company company = new Company();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                company.id = jsonObject.getInt("company_id");
                company.name = jsonObject.getString("company_name");
                company.slug = jsonObject.getString("company_slug");

                companies.add(company);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        filteredCompaniesRequest.filteredCompaniesRequestReceived(companies);
    }


    /**
     * Each run calls exactly one of these methods, from onPostExecute.
     */
    public interface FilteredCompaniesRequest {
        void filteredCompaniesRequestReceived(ArrayList<Company> companies);

        void filteredCompaniesRequestFailed(Bundle bundle);
    }


    public FilteredCompaniesRequestTask addListener(FilteredCompaniesRequest filteredCompaniesRequest) {
        this.filteredCompaniesRequest = filteredCompaniesRequest;
        return this;
    }

    public FilteredCompaniesRequestTask setUser(User user) {
        this.user = user;
        return this;
    }

    /**
     * Null values are skipped rather than stored, and the task is returned so calls can be
     * chained.
     */
    public FilteredCompaniesRequestTask addQueryVariable(String key, String value) {
        if (value != null) {
            queryVariables.put(key, value);
        }
        return this;
    }

    public FilteredCompaniesRequestTask setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }
}
