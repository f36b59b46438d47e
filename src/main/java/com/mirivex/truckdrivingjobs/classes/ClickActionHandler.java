/*
 * Looks up an activity class by its fully qualified name and starts it with the bundle as extras.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ClickActionHandler {

    public static void startActivity(String strClassName, Bundle data, Context context) {
        Class pathClass;
        try {
            pathClass = Class.forName(strClassName);
        } catch (ClassNotFoundException e) {
            // An unknown name falls back to Class.class instead of throwing.
            pathClass = Class.class;
        }
        Intent intent = new Intent(context, pathClass);
        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
