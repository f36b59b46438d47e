package com.mirivex.truckdrivingjobs.classes.adidlogging;

import android.content.Context;

/**
 * Fetches and stores the advertising id, so that screens can tell an unregistered user apart in
 * their analytics events.
 */
public class AdIdLogging {
    private final Context context;

    public AdIdLogging(Context context) {
        this.context = context;
    }

    public void startLogging() {
        new GetAdIdTask(context).execute();
    }
}
