/*
 * Fetches a list of city and state locations from a remote endpoint on a background thread and
 * delivers them to a single listener. The task is set up through chained setters and then
 * executed. doInBackground requires a user and request type, sends an authorized GET with the
 * assembled query and returns the raw body. On an unhandled request type, a non-200 status or an
 * IOException it returns an empty string instead, recording the cause in a Bundle. onPostExecute
 * reports the empty string as failure with that Bundle, or parses the JSON array into Location
 * objects and reports success.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.os.AsyncTask;
import android.os.Bundle;

import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Location;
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

public class FilteredLocationsRequestTask extends AsyncTask<String, String, String> {
    private FilteredLocationsRequest filteredLocationsRequest;
    /**
     * Holds every query parameter for the request, including any the caller added before execute;
     * putting an existing key replaces its value.
     */
    private HashMap<String, String> queryVariables = new HashMap<>();
    private RequestType requestType;
    private User user;
    /**
     * Replaced at the start of each doInBackground call and read afterwards by onPostExecute to
     * explain a failure.
     */
    private Bundle bundle;

    @Override
    protected String doInBackground(String... strings) {
        android.os.Process.setThreadPriority(1);
        bundle = new Bundle();
        try {
            // Runs for every request type, which is why the user must be set before the task
            // executes.
            addQueryVariable(TDJ.getContext().getString(R.string.siteId), user.getSiteId().toString());
            // SEARCH_FILTER adds nothing beyond the site id. Unhandled types return an empty
            // string without touching the bundle, producing a failure callback whose bundle has no
            // keys.
            switch (requestType) {
                case SEARCH_FILTER:
                    break;
                case PREQUALIFIED_FILTER:
                    addQueryVariable("pre_qualified", Boolean.TRUE.toString());
                    addQueryVariable(TDJ.getContext().getString(R.string.userId), user.getId().toString());
                    // When the user has no zip, the null is ignored by addQueryVariable and no
                    // location parameter is sent.
                    addQueryVariable("location", user.getZip());
                    break;
                default:
                    return "";
            }
            String url_path = TDJ.getContext().getString(R.string.filtered_locations_request_url) + TDJ.getQueryString(queryVariables);
            URL url = new URL(url_path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", TDJ.getContext().getString(R.string.authorizationValue));
            urlConnection.setRequestMethod("GET");
            // Fetching the status code sends the request; a connection error here is handled by
            // the outer catch.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    // Collects chunks of up to 1024 bytes until the end of the stream, then decodes
                    // the whole body at once.
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        response.write(buffer, 0, bufferLength);
                    }
                    // An empty 200 body decodes to an empty string and is therefore reported as a
                    // failure with an empty bundle.
                    return response.toString("UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Execution then reaches the final return of an empty string, so the listener
                    // sees this message under io_failure.
                    bundle.putString("io_failure", e.getMessage());
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                // For example, a 500 reply is stored as response_code 500 and the body is not
                // read.
                bundle.putInt("response_code", responseCode);
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            // A malformed URL also lands here, because that exception is an IOException.
            bundle.putString("http_request_failure", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        // An empty string is how doInBackground signals every failure.
        if (response.equals("")) {
            filteredLocationsRequest.filteredLocationsRequestFailed(bundle);
            return;
        }
        ArrayList<Location> locations = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                Location location = new Location();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                location.setCity(jsonObject.getString("city"));
                location.setState(jsonObject.getString("state"));

                locations.add(location);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        filteredLocationsRequest.filteredLocationsRequestReceived(locations);
    }


    /**
     * onPostExecute invokes exactly one of these per run.
     */
    public interface FilteredLocationsRequest {
        void filteredLocationsRequestReceived(ArrayList<Location> locations);

        void filteredLocationsRequestFailed(Bundle bundle);
    }


    public FilteredLocationsRequestTask addListener(FilteredLocationsRequest filteredLocationsRequest) {
        this.filteredLocationsRequest = filteredLocationsRequest;
        return this;
    }

    public FilteredLocationsRequestTask setUser(User user) {
        this.user = user;
        return this;
    }

    /**
     * Skips null values so optional parameters can be passed unchecked, and returns the task for
     * chaining.
     */
    public FilteredLocationsRequestTask addQueryVariable(String key, String value) {
        if (value != null) {
            queryVariables.put(key, value);
        }
        return this;
    }

    public FilteredLocationsRequestTask setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }
}
