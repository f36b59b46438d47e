// Stand-in for Crashlytics Answers, which no registry serves: each event is written to the log
// (tag "Answers") with its attributes, so what the screens report can be read there.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        Log.i("Answers", "Sign Up");
    }
}
