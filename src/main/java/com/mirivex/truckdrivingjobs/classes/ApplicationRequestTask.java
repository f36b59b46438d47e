/*
 * Sends an application request in the background. It posts the user id, site id and a fixed source
 * id as form data, with an Authorization header, to the URL passed as the first argument. On HTTP
 * 200 it reads the whole body as a UTF-8 string. Back on the main thread an empty result goes to
 * applicationRequestFailed with a diagnostics Bundle, and anything else goes to
 * applicationRequestResponse together with the job. addListener must be called before the task
 * finishes, since onPostExecute calls the listener without a null check.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.os.AsyncTask;
import android.os.Bundle;

import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ApplicationRequestTask extends AsyncTask<String, String, String> {
    private ApplicationRequest applicationRequest;
    private User user;
    private Job job;
    /**
     * Diagnostics for the failure callback: the user id, plus io_failure, response_code or
     * http_request_failure depending on where the request stopped.
     */
    private Bundle bundle;

    public ApplicationRequestTask(User user, Job job) {
        this.user = user;
        this.job = job;
    }

    public void addListener(ApplicationRequest applicationRequest) {
        this.applicationRequest = applicationRequest;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The result stays empty on every failure path, and that empty string is what
        // onPostExecute treats as failure.
        String result = new String();
        HttpURLConnection urlConnection = null;
        bundle = new Bundle();

        // The user id goes in before any network work, so every failure bundle carries it.
        bundle.putString(TDJ.getContext().getString(R.string.fbUserId), user.getId().toString());

        try {
            URL url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", TDJ.getContext().getString(R.string.authorizationValue));
            urlConnection.setRequestMethod("POST");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TDJ.getContext().getString(R.string.userId), user.getId().toString());
            params.put(TDJ.getContext().getString(R.string.siteId), user.getSiteId().toString());
            params.put(TDJ.getContext().getString(R.string.sourceId), TDJ.getContext().getString(R.string.sourceIdValue));

            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(TDJ.getPostDataString(params));

            // The writer is flushed and the stream closed before getResponseCode, which completes
            // the request and waits for the reply.
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    int bytesRead = -1;
                    byte[] buffer = new byte[1024];
                    // The body is copied in 1024-byte chunks and decoded once at the end, so
                    // multibyte UTF-8 characters split across chunks still decode correctly.
                    while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                        body.write(buffer, 0, bytesRead);
                    }
                    result = body.toString("UTF-8");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    bundle.putString("io_failure", ex.getMessage());
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                bundle.putInt("response_code", responseCode);
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            // The connection can be null when new URL or openConnection throws before it is
            // assigned.
            if (urlConnection != null) urlConnection.disconnect();
            bundle.putString("http_request_failure", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A 200 response with an empty body also reaches applicationRequestFailed, with no failure
        // key beyond the user id.
        if (result.equals("")) applicationRequest.applicationRequestFailed(bundle);
        else applicationRequest.applicationRequestResponse(result, job);
    }

    public interface ApplicationRequest {
        public void applicationRequestResponse(String response, Job job);
        public void applicationRequestFailed(Bundle bundle);
    }
}
