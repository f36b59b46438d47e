/*
 * Robolectric tests for the launch screen's routing. With no stored user, it starts SearchActivity
 * for a result with NO_PROFILE set, then closes or opens JobsActivity depending on that result.
 * With a stored user, it opens JobsActivity directly and finishes. Two tests also check the
 * repeat-user flag and advertising id written to the TDJInfo preferences.
 */
package com.mirivex.truckdrivingjobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newUserIsSentToSearchAndAppClosesWhenSearchIsCancelled() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertTrue(search.intent.getBooleanExtra(SearchActivity.NO_PROFILE, false));
        // Request code 10 is the one the later onActivityResult calls pass back.
        assertEquals(10, search.requestCode);
        assertFalse(activity.isFinishing());

        // Without a profile the repeat-user event waits for the advertising id, which it stores.
        SharedPreferences prefs = activity.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        // Polls until the flag is set, since it is written only after the advertising id is
        // obtained.
        TestSupport.waitFor(() -> prefs.getBoolean(activity.getString(R.string.fbRepeatUser), false));
        assertTrue(prefs.contains(activity.getString(R.string.advertId)));

        // The result arrives before the screen resumes, and resuming starts nothing more.
        controller.pause().stop();
        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertTrue(activity.isFinishing());
        // Cancelling finishes the activity, and the null shows that resuming did not start search
        // again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void searchReturningOkOpensJobs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the search launch made during setup, so the started activity read below is the
        // one caused by the result.
        shadowOf(activity).getNextStartedActivityForResult();

        // RESULT_OK with an empty intent is enough to move on to jobs.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());

        assertEquals(JobsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserGoesStraightToJobs() {
        TestSupport.storeUser();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With a stored user, JobsActivity is started as a plain activity, not for a result.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(activity.getString(R.string.fbRepeatUser), false));
    }
}
