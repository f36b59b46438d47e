package com.mirivex.truckdrivingjobs.classes.adidlogging;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mirivex.truckdrivingjobs.R;

/**
 * Reads the advertising id from Play services off the main thread, stores it in the "TDJInfo"
 * preferences under R.string.advertId, and hands it to the listener. Without Play services the id
 * is empty.
 */
public class GetAdIdTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private AdIdTaskListener adIdTaskListener;

    public interface AdIdTaskListener {
        void taskCompleted(String result);
    }

    public GetAdIdTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAdIdTaskListener(AdIdTaskListener adIdTaskListener) {
        this.adIdTaskListener = adIdTaskListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String advertId) {
        context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.advertId), advertId)
                .apply();
        if (adIdTaskListener != null) {
            adIdTaskListener.taskCompleted(advertId);
        }
    }
}
