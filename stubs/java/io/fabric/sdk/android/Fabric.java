// Stand-in for Fabric, which no registry serves: starting it is only logged, and no crash reports
// are sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static Fabric with(Context context, Crashlytics crashlytics) {
        Log.i("Fabric", "started with Crashlytics");
        return new Fabric();
    }
}
