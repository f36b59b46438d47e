// Stand-in for Firebase App Indexing, which no registry here serves: the update is only logged.
package com.google.firebase.appindexing;

import android.util.Log;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        Log.i("FirebaseAppIndex", "update of " + indexables.length + " indexable(s)");
    }
}
