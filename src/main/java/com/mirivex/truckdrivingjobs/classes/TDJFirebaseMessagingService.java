/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification that opens
 * MainActivity. onMessageReceived stores the message's data map in the data field and calls
 * sendNotification with the body only when the message has a notification part. sendNotification
 * reads that field, so it must run after the field is set for the same message. The notification
 * shows the body as its text. When the data has a click_action key, the notification also carries
 * jobId and click_action extras.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirivex.truckdrivingjobs.MainActivity;
import com.mirivex.truckdrivingjobs.R;

import java.util.Map;

public class TDJFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "CIGFirebaseMsgService";
    private Map<String, String> data;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Kept in a field so sendNotification can copy jobId and click_action into the launch
        // intent. Each message replaces it, so a message without data carries none of an earlier
        // one's.
        data = remoteMessage.getData();
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Messages with only a data payload post no notification; their data is logged but not
        // shown.
        if (remoteMessage.getNotification() != null)
        {
            sendNotification(remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String messageBody)
    {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, activities above it are cleared so the click
        // returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // jobId is copied even when absent from the data, so that extra can be null while
        // click_action is set.
        if (data != null && data.containsKey("click_action")) {
            Bundle bundle = new Bundle();
            bundle.putString("jobId", data.get("jobId"));
            bundle.putString("click_action", data.get("click_action"));
            intent.putExtras(bundle);
        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once. FLAG_UPDATE_CURRENT gives a
        // pending intent still waiting from an earlier notification this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channelId")
                .setSmallIcon(R.drawable.cig_notification_white)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
