package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The application class. It keeps the application context for code that has no context of its
 * own (tasks, view models, the database) and holds the small helpers the screens share.
 */
public class TDJ extends Application {

    /**
     * Set once the application is created. Further instances made with new TDJ() (for the view
     * model factory) never run onCreate, so they leave it as it is.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // TDJFirebaseMessagingService posts its notifications to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channelId", "Job alerts", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The whole query suffix for a base URL, "?" included. Keys with a null value are left out.
     */
    public static String getQueryString(HashMap<String, String> params) {
        try {
            return "?" + getPostDataString(params);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * URL-encoded form body "k=v&k=v"; pair order follows the HashMap. Null values are skipped.
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            if (result.length() > 0) result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public static boolean isNetworkAccessible() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void navigateToCustomTab(Activity activity, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(activity, R.color.tdjColorDarkBlue))
                .build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

    /**
     * Part of the day on this device's clock, sent as the "Time" attribute of analytics events.
     */
    public static String timeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 6) return "Night";
        if (hour < 12) return "Morning";
        if (hour < 18) return "Afternoon";
        return "Evening";
    }
}
