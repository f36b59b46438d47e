/*
 * Robolectric tests of how a received push message becomes a posted notification and where tapping
 * it leads. The deliver helper adds a body to the message bundle and hands it to the messaging
 * service's onMessageReceived. It then reads the single notification back from the shadowed
 * NotificationManager. Each test inspects that notification's channel, text and saved content
 * intent, and one test launches MainActivity with the intent to see which activities it starts.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.mirivex.truckdrivingjobs.classes.TDJFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Changes the caller's bundle, so a reused bundle keeps these two keys. The size check counts
     * every notification the manager currently holds, not only the one posted by this call.
     */
    private static Notification deliver(Bundle message) {
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "New flatbed jobs near you");
        // Calling get() on the service controller creates the service without running its
        // lifecycle, so only onMessageReceived is exercised.
        Robolectric.buildService(TDJFirebaseMessagingService.class).get().onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aMessagePostsOneNotificationThatOpensTheApp() {
        Notification notification = deliver(new Bundle());
        assertEquals("channelId", notification.getChannelId());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel("channelId"));
        assertEquals("New flatbed jobs near you", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads the intent inside the PendingIntent, so the target is checked
        // without firing it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aClickActionOpensTheScreenItNamesForTheJob() {
        // The click path needs the test server for MainActivity's start-up and a stored user.
        // cacheJob stores the jobs and returns 5001 as text for the extra.
        server();
        storeUser();
        Bundle message = new Bundle();
        message.putString("click_action", JobProfileActivity.class.getName());
        message.putString("jobId", cacheJob(5001));
        Intent opens = shadowOf(deliver(message).contentIntent).getSavedIntent();

        // The newest started activity comes first: the job screen opens on top of the jobs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        Intent job = shadowOf(main).getNextStartedActivity();
        assertEquals(JobProfileActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("5001", job.getStringExtra("jobId"));
        assertEquals(JobsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second message before the first is tapped opens its own job.
        message.putString("jobId", "5002");
        // The same bundle is reused and only jobId changes, so the check shows the second
        // notification carries its own extra rather than the first one's.
        assertEquals("5002", shadowOf(deliver(message).contentIntent).getSavedIntent().getStringExtra("jobId"));
    }
}
