/*
 * Fetches one company record by id on a worker thread and passes it to a listener on the main
 * thread. The id comes in through the constructor and the endpoint through execute. doInBackground
 * returns the raw body, and onPostExecute parses it into a Company. The request carries an
 * Authorization header taken from a string resource.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.os.AsyncTask;

import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Company;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRequestTask extends AsyncTask<String, String, String> {

    private CompanyRequest companyRequest;
    private Company company;
    private String companyId;

    /**
     * The id is appended straight onto the endpoint, so the endpoint passed to execute must end
     * where the id belongs, for example with a slash.
     */
    public CompanyRequestTask (String id) {
        companyId = id;
    }

    public interface CompanyRequest {
        void companyRequestResponse(Company company);
    }

    /**
     * Must be set before execute. Only the last listener set is kept.
     */
    public void addListener(CompanyRequest companyRequest) {
        this.companyRequest = companyRequest;
    }

    @Override
    protected String doInBackground(String... params) {
        //params[0] (url) is the endpoint for api

        String response = "";

        try {
            params[0] = params[0] + companyId;

            // getQueryString gets an empty map, so no request-specific parameters are added here.
            params[0] = params[0] + TDJ.getQueryString(new HashMap<String, String>());

            URL url = new URL(params[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // The header value is the authorizationValue string resource, sent as it is.
            String authToken = TDJ.getContext().getString(R.string.authorizationValue);
            urlConnection.setRequestProperty("Authorization", authToken);

            urlConnection.setRequestMethod("GET");

            int responseCode = urlConnection.getResponseCode();

            // A non-200 reply, an IOException or a body cut off while reading yields "", and
            // onPostExecute then returns without calling the listener.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // read the entire stream into a String.
                    byte[] bufferbytes = new byte[1024];
                    int charsRead;
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    while ((charsRead = in.read(bufferbytes)) != -1) {
                        body.write(bufferbytes, 0, charsRead);
                    }
                    response = body.toString("UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A body cut off by a read error counts as no reply.
                    response = "";
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                urlConnection.disconnect();
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return response;
    }

    @Override
    protected void onPostExecute (String response) {
        if (response.equals("")) {
            return;
        }

        JSONObject company_info = null;
        // A body that is not a company object with every field is treated like no reply, and the
        // listener is not called.
        try {
            company_info = new JSONObject(response);
            company = new Company();
            company.id = company_info.getInt("id");
            company.name = company_info.getString("name");
            company.phone = company_info.getString("phone");
            // logo_url is expected to have no scheme. Prefixing "http:" turns a value such as
            // //img.example/logo.png into an http URL.
            company.logoUrl = "http:" + company_info.getString("logo_url");
            company.headquarters = company_info.getString("headquarters");
            company.website = company_info.getString("website");
            company.description = company_info.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The listener is used without a null check, so addListener must be called before execute.
        // It runs on the main thread.
        companyRequest.companyRequestResponse(company);
    }

}
