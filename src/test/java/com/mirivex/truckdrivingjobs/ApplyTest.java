/*
 * Drives the apply and call flows of the jobs app end to end under Robolectric. TestSupport
 * helpers create the providers, register a user and reach the test server. Each flow clicks
 * through real views and AlertDialogs and idles the main looper so posted work completes. It then
 * waits for the server to record the application and checks the local job tables, the adapters of
 * the jobs and history pages, toasts and started intents. Activities started for a result are
 * built by hand from the captured intent, and their results are handed back by calling
 * onActivityResult directly.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirivex.truckdrivingjobs.classes.JobsListAdapter;
import com.mirivex.truckdrivingjobs.classes.JobsViewHolder;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * Reads the job rows after each flow, and in one test seeds an extra job before the screens
     * load.
     */
    private final TDJViewModel model = new TDJViewModel();

    @Before
    public void setUp() {
        // Runs before each test, so the providers exist before any activity is built.
        createProviders();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView jobsPage(JobsActivity activity) {
        // The first fragment of the activity is the jobs page. The helper waits until the list has
        // laid out at least one card, so getChildAt(0) is usable.
        Fragment jobs = activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = jobs.getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static int applications() {
        // Callers take this count before an action, so the application that action sends can be
        // told apart from earlier ones.
        return server().getApplications().size();
    }

    /**
     * The newest application the stand-in recorded, once there are more than before.
     */
    private static JSONObject applicationAfter(int before) {
        // Once the count exceeds the baseline, the last entry of the list is taken as the one just
        // sent.
        waitFor(() -> applications() > before);
        List<JSONObject> all = server().getApplications();
        return all.get(all.size() - 1);
    }

    @Test
    public void applyingFromAPrequalifiedCardMovesTheJobToHistory() throws Exception {
        User user = registerUser();
        // setup takes the activity through create, start and resume.
        JobsActivity activity = Robolectric.buildActivity(JobsActivity.class).setup().get();
        RecyclerView list = jobsPage(activity);
        int cards = list.getAdapter().getItemCount();
        int before = applications();

        // The first card's apply button opens the first dialog. The two positive presses accept
        // the one-click prompt and then the terms.
        list.getChildAt(0).findViewById(R.id.applyButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);  // Apply Now
        press(DialogInterface.BUTTON_POSITIVE);  // I Agree
        JSONObject application = applicationAfter(before);
        // The application carries the registered user's id, compared as a string.
        assertEquals(String.valueOf(user.getId()), application.getString("user_id"));
        String jobId = String.valueOf(application.getInt("job_id"));
        // Waits for the card count to drop by exactly one as the job leaves the jobs list.
        waitFor(() -> list.getAdapter().getItemCount() == cards - 1);
        assertEquals("Application Received", ShadowToast.getTextOfLatestToast());
        // After applying, the job is gone from the jobs table and is present in history with
        // hasApplied true.
        assertTrue(model.db.getJobById(jobId).isNull());
        assertTrue(model.db.getJobByIdFromHistory(jobId).hasApplied());

        // The history page shows it, applied today and without an Apply button.
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the ViewPager attach the history page before its fragment is read.
        ShadowLooper.idleMainLooper();
        RecyclerView history = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
        assertEquals(1, history.getAdapter().getItemCount());
        // The post-date label reads "APPLIED  TODAY" with two spaces, and the Apply button is
        // hidden as INVISIBLE rather than GONE.
        assertEquals("APPLIED  TODAY", ((TextView) history.getChildAt(0).findViewById(R.id.jobPostDate)).getText().toString());
        assertEquals(View.INVISIBLE, history.getChildAt(0).findViewById(R.id.applyButton).getVisibility());

        // Tapping it opens the job screen.
        history.getChildAt(0).performClick();
        // The tap starts an activity for result whose "jobId" extra is the applied job's id.
        assertEquals(jobId, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("jobId"));

        // That card, reused for a job not applied to, offers Apply again.
        JobsViewHolder card = (JobsViewHolder) history.getChildViewHolder(history.getChildAt(0));
        ((JobsListAdapter) list.getAdapter()).onBindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.applyButton).getVisibility());
    }

    @Test
    public void applyingFromTheJobScreenTellsBothListsWhenItCloses() throws Exception {
        registerUser();
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        RecyclerView list = jobsPage(jobs);
        int cards = list.getAdapter().getItemCount();
        // Tapping the card body, not its apply button, opens the job screen; the captured intent
        // is used to build that screen by hand.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(jobs).getNextStartedActivityForResult().intent;
        JobProfileActivity screen = Robolectric.buildActivity(JobProfileActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        int before = applications();

        // withText finds the view showing "Apply". Only the terms dialog follows on this screen,
        // so one positive press sends the application.
        withText(screen.getWindow().getDecorView(), "Apply").performClick();
        press(DialogInterface.BUTTON_POSITIVE);  // I Agree
        assertEquals(open.getStringExtra("jobId"), String.valueOf(applicationAfter(before).getInt("job_id")));
        // After a successful send the screen finishes on its own and sets RESULT_OK.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The result goes back with request code 3 and the screen's result intent. The jobs list
        // shrinks at once, while the history page is read only after the looper has run.
        jobs.onActivityResult(3, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(cards - 1, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        RecyclerView history = jobs.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void withoutAProfileApplyRegistersFirstThenSendsThePendingJob() throws Exception {
        // Calling server() first starts the server before the activity is built. No user is
        // registered yet, and the NO_PROFILE extra tells the search it has none.
        server();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchActivity.NO_PROFILE, true)).setup().get();
        ShadowLooper.idleMainLooper();
        // formInput finds the EditText labelled Zip.
        formInput(activity.getWindow().getDecorView(), "Zip", EditText.class).setText("75201");
        withText(activity.getWindow().getDecorView(), "Search").performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment").getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);

        // Without a profile, Apply shows no dialogs and instead starts ProfileActivity for a
        // result with request code 7.
        list.getChildAt(0).findViewById(R.id.applyButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult register = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(7, register.requestCode);

        // Registering here plays the profile screen's part. The RESULT_OK result for code 7 then
        // sends the job held from the earlier tap.
        User user = registerUser();
        int before = applications();
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        JSONObject application = applicationAfter(before);
        assertEquals(String.valueOf(user.getId()), application.getString("user_id"));
        // The pending job's id travels in the register intent's "job_id" extra. The test waits
        // until history holds that job.
        waitFor(() -> !model.db.getJobByIdFromHistory(register.intent.getStringExtra("job_id")).isNull());

        // With a profile now, leaving the search tells MainActivity to go on to the jobs.
        activity.onBackPressed();
        // Back press now finishes the search with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedApplicationLeavesTheJobInPlace() {
        registerUser();
        // Job 5001 is cached and copied under id 999999, with an apply link that points at that id
        // on the server. The send for this job is expected to be refused.
        cacheJob(5001);
        Job gone = model.db.getJobById("5001");
        gone.id = "999999";
        gone.setApiLinks("{\"show\":\"x\",\"apply\":\"" + StandInServer.BASE + "/api/jobs/999999/apply\"}");
        model.db.addJob(gone);

        // On a card
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        RecyclerView list = jobsPage(jobs);
        // Scrolling to position 49 loads more jobs until the adapter holds 60. After that, setJobs
        // replaces the list with only the seeded job, and the adapter holds one item.
        list.scrollToPosition(49);
        waitFor(() -> list.getAdapter().getItemCount() == 60);
        JobsListAdapter adapter = (JobsListAdapter) list.getAdapter();
        adapter.setJobs(Collections.singletonList(gone));
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.applyButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the card's two dialogs are accepted, the refusal shows this toast. The card stays
        // in the list and the job row stays in the table.
        waitFor(() -> "Unable to submit application. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, adapter.getItemCount());
        assertFalse(model.db.getJobById("999999").isNull());

        // On the job screen
        JobProfileActivity screen = Robolectric.buildActivity(JobProfileActivity.class, new Intent().putExtra("jobId", "999999")).setup().get();
        ShadowLooper.idleMainLooper();
        withText(screen.getWindow().getDecorView(), "Apply").performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Application submission failed. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(model.db.getJobById("999999").isNull());
    }

    @Test
    public void callingARecruiterAsksForThePermissionThenDialsTheJobsNumber() {
        registerUser();
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        RecyclerView list = jobsPage(jobs);
        View call = list.getChildAt(0).findViewById(R.id.phoneCallButton);
        // Without CALL_PHONE granted, the first tap only requests the permission and shows no
        // dialog.
        call.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(jobs).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // Drops any intents started so far, so the next read returns the dial intent.
        shadowOf(jobs).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the tap shows the Call Now dialog. Accepting it starts
        // ACTION_CALL with a tel: URI of exactly ten digits.
        call.performClick();
        press(DialogInterface.BUTTON_POSITIVE);  // Call Now
        Intent dial = shadowOf(jobs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertTrue(dial.getDataString().matches("tel:\\d{10}"));

        // The job screen's dial button calls the same way.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(jobs).getNextStartedActivityForResult().intent;
        Job job = model.db.getJobById(open.getStringExtra("jobId"));
        JobProfileActivity screen = Robolectric.buildActivity(JobProfileActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The job screen shows job.phone as the dial control's text, and its tel: URI uses the
        // number exactly as stored.
        withText(screen.getWindow().getDecorView(), job.phone).performClick();
        assertEquals("tel:" + job.phone, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void dontAskAgainSkipsTheOneClickDialogsFromThenOn() {
        registerUser();
        // Granted up front, so the call button goes straight to its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        View card = jobsPage(jobs).getChildAt(0);

        card.findViewById(R.id.applyButton).performClick();
        Dialog oneClick = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) oneClick.findViewById(R.id.oneClickPermissionCheckBox)).setChecked(true);
        press(DialogInterface.BUTTON_NEGATIVE);
        card.findViewById(R.id.applyButton).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotSame(oneClick, terms);
        assertNull(terms.findViewById(R.id.oneClickPermissionCheckBox));
        assertTrue(((TextView) terms.findViewById(R.id.dialogMessageTextView)).getText().toString().contains("Terms & Conditions"));
        // Dismissed, so the call dialog opened next becomes the latest one.
        terms.dismiss();

        card.findViewById(R.id.phoneCallButton).performClick();
        ((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.oneClickPermissionCheckBox)).setChecked(true);
        // After the box is checked and Call Now is pressed, a later tap dials straight away. The
        // latest dialog stays the same object, so no new dialog was shown.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL, shadowOf(jobs).getNextStartedActivity().getAction());
        Dialog last = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.phoneCallButton).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_CALL, shadowOf(jobs).getNextStartedActivity().getAction());
    }
}
