/*
 * Fetches one featured-media JSON record over HTTPS in the background and stores it through the
 * view model's database on the UI thread. doInBackground reads the URL from the first execute
 * argument. It returns null on a non-200 status or a connection error, and otherwise returns the
 * body, parsing the id and the source_url of the thumbnail, medium, large and full sizes into
 * featuredMedia. Before API 21 it first installs the Play Services security provider and forces a
 * TLSv1.2 socket factory. onPostExecute treats a null response or a null featuredMedia as failure,
 * and otherwise saves the record and calls the listener's onCompletion.
 */
package com.mirivex.truckdrivingjobs;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.FeaturedMedia;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class FeaturedMediaRequestTask extends AsyncTask<String, String, String> {

    private FragmentActivity activity;

    private FeaturedMedia featuredMedia;

    private TDJViewModel tdjViewModel;

    /**
     * Optional callbacks set with setFeaturedMediaTaskListener. With no listener set,
     * onPostExecute still writes to the database but notifies no one.
     */
    public abstract static class FeaturedMediaTaskListener {

        abstract public void onCompletion(FeaturedMedia featuredMedia);

        abstract public void onFailure();
    }

    private FeaturedMediaTaskListener featuredMediaTaskListener;

    public FeaturedMediaRequestTask(FragmentActivity activity) {
        this.activity = activity;

        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(TDJViewModel.class);
    }

    public void setFeaturedMediaTaskListener(FeaturedMediaTaskListener featuredMediaTaskListener) {

        this.featuredMediaTaskListener = featuredMediaTaskListener;
    }

    protected String doInBackground(String... strings) {

        HttpsURLConnection httpsURLConnection = null;
        String response = null;
        InputStream inputStream;

        try {

            // Only strings[0] is used. A URL that does not open an HttpsURLConnection fails this
            // cast with ClassCastException, which none of the catches here handle.
            httpsURLConnection = (HttpsURLConnection) new URL(strings[0]).openConnection();

            // Older devices need an updated security provider and explicit TLS 1.2
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                try {

                    // If installing the provider fails, a dialog is posted through runOnUiThread,
                    // because doInBackground runs on a worker thread. The request then continues.
                    ProviderInstaller.installIfNeeded(activity);
                } catch (GooglePlayServicesNotAvailableException e) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(activity).setMessage("Please install Google Play Services to login on versions older than Android 5.0.").setPositiveButton("OK", null).create().show();
                        }
                    });
                } catch (GooglePlayServicesRepairableException e) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(TDJ.getContext()).setMessage("Please install Google Play Services to login on versions older than Android 5.0.").setPositiveButton("OK", null).create().show();
                        }
                    });
                }

                SSLContext sslContext;
                try {

                    sslContext = SSLContext.getInstance("TLSv1.2");
                    // Null arguments make the context use the platform's default key managers,
                    // trust managers and random source.
                    sslContext.init(null, null, null);
                    httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                } catch (NoSuchAlgorithmException | KeyManagementException e) {}
            }

            int responseCode = httpsURLConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {

                // The empty string marks a 200 response. If reading the body fails below, it stays
                // empty, JSON parsing throws, featuredMedia stays null, and onPostExecute reports
                // failure.
                response = "";
            } else {

                Log.e("", String.valueOf(responseCode));
                httpsURLConnection.disconnect();
                return null;
            }

            try {

                inputStream = new BufferedInputStream(httpsURLConnection.getInputStream());

                byte[] contents = new byte[1024];
                int bytesRead;
                // Bytes are collected first and decoded as UTF-8 in one step, so a multi-byte
                // character split across two 1024-byte reads still decodes correctly.
                ByteArrayOutputStream body = new ByteArrayOutputStream();

                while ((bytesRead = inputStream.read(contents)) != -1) {

                    body.write(contents, 0, bytesRead);
                }
                response = body.toString("UTF-8");
            } catch (IOException ex) {

                ex.printStackTrace();
            } finally {

                httpsURLConnection.disconnect();
            }

            try {

                JSONObject json = new JSONObject(response);

                // featuredMedia is created before the sizes are read. If media_details or sizes is
                // missing, the exception is caught below with only the id set, and onPostExecute
                // still reports completion.
                featuredMedia = new FeaturedMedia();
                featuredMedia.id = json.getInt("id");

                if (featuredMedia.id == 126047) {

                    System.out.println(featuredMedia.id);
                }

                JSONObject mediaDetails = json.optJSONObject("media_details");
                JSONObject sizes = mediaDetails.optJSONObject("sizes");

                JSONObject thumbnail = sizes.optJSONObject("thumbnail");
                JSONObject medium = sizes.optJSONObject("medium");
                JSONObject large = sizes.optJSONObject("large");
                JSONObject full = sizes.optJSONObject("full");

                // Each size is optional; an absent one leaves its field unset.
                if (thumbnail != null) {

                    featuredMedia.thumbnail = thumbnail.getString("source_url");
                }

                if (medium != null) {

                    featuredMedia.medium = medium.getString("source_url");
                }

                if (large != null) {

                    featuredMedia.large = large.getString("source_url");
                }

                if (full != null) {

                    featuredMedia.full = full.getString("source_url");
                }
            } catch (Exception ex) {

                Log.e("", "");
                return response;
            }
        } catch (IOException ex) {

            // An IOException from opening the connection or reading the status leaves response
            // null, which onPostExecute treats as failure.
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Runs on the UI thread once doInBackground returns.
     */
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (response != null && featuredMedia != null) {

            // updateFeaturedMedia is called only when getFeaturedMedia finds nothing for this id;
            // an existing entry is left unchanged.
            if (tdjViewModel.db.getFeaturedMedia(featuredMedia.id).isEmpty()) {

                tdjViewModel.db.updateFeaturedMedia(featuredMedia);
            }

            if (this.featuredMediaTaskListener != null) {

                this.featuredMediaTaskListener.onCompletion(featuredMedia);
            }
        } else {

            if (this.featuredMediaTaskListener != null) {

                this.featuredMediaTaskListener.onFailure();
            }
        }
    }
}
