/*
 * Drives ProfileActivity's form in the modes chosen by the application_config extra: registering
 * (1), editing the stored profile (0) and the multi-carrier application. Helpers find each input
 * by the title text shown beside it, so the tests depend on the form's visible labels rather than
 * on view ids. The tests check what ends up in the local database and on the test server, and that
 * invalid answers are marked and block sending or leaving. They also check that a failed profile
 * sync is flagged in shared preferences and resent when MainActivity next starts.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.mirivex.truckdrivingjobs.classes.MultiApplyRequestTask;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Used only for its db field, through which tests read and change the stored user the activity
     * works on.
     */
    private final TDJViewModel model = new TDJViewModel();

    private static ActivityController<ProfileActivity> profile(int config, String jobId) {
        // job_id may be null, as in the validation and edit tests.
        Intent intent = new Intent().putExtra("application_config", config).putExtra("job_id", jobId);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // Idling after setup lets work the activity posted during start-up run before a test reads
        // or changes the form.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void type(View root, String title, String text) {
        formInput(root, title, EditText.class).setText(text);
    }

    private static void choose(View root, String title, String option) {
        Spinner spinner = formInput(root, title, Spinner.class);
        // Selects the item whose text equals option. With no match the selection stays as it was,
        // and the test fails later on its own checks. Idling lets the selection listener run.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(option)) spinner.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean marked(View root, String title) {
        // Climbs two parents from the title to the form element, whose background colour marks an
        // invalid answer. The cast assumes that background is a ColorDrawable.
        View element = (View) withText(root, title).getParent().getParent();
        return ((ColorDrawable) element.getBackground()).getColor() == ContextCompat.getColor(root.getContext(), R.color.invalidInputBackgroundColor);
    }

    /**
     * Fills every answer a registration needs. lastName and zip are parameters so the validation
     * test can push bad values through the same path. Radio buttons and checkboxes are clicked by
     * their labels.
     */
    private static void fillIn(View root, String lastName, String zip) {
        type(root, "First Name", "Alex");
        type(root, "Last Name", lastName);
        type(root, "Zip Code", zip);
        type(root, "Email", "alex@example.com");
        type(root, "Phone", "5551112222");
        withText(root, "Owner Operator").performClick();
        withText(root, "Team").performClick();
        formInput(root, "Do you have a current Class A CDL License?", SwitchCompat.class).setChecked(true);
        choose(root, "Years of truck driving experience", "2–5 Years");
        withText(root, "Flatbed").performClick();
        withText(root, "Hazmat").performClick();
        choose(root, "How many accidents/moving violations have you had in the last 3 years?", "1");
    }

    @Test
    public void registeringStoresTheProfileAndReturnsOk() throws Exception {
        server();
        ProfileActivity activity = profile(1, cacheJob(5001)).get();
        View root = activity.getWindow().getDecorView();
        fillIn(root, "Stone", "60451");
        // Apply Now! shows a terms dialog instead of sending; only its positive button goes on
        // with the registration.
        withText(root, "Apply Now!").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) terms.findViewById(R.id.dialogMessageTextView)).getText().toString().contains("Crossroads Van Lines"));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Registration runs in the background and the activity finishes only after the server
        // answers, so waitFor keeps idling the looper until then.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
        User user = model.db.getUser();
        assertEquals("Stone", user.getLastName());
        // kept is the profile as the server stored it, so zip and id are checked on the server
        // side as well as locally.
        JSONObject kept = server().getUser(user.getId());
        assertEquals("60451", kept.getString("zip"));
        // The clicked labels are stored as codes: Owner Operator becomes owner_operator and Team
        // becomes team.
        assertEquals("owner_operator", user.getDriverType());
        assertEquals("team", user.getTeamSolo());
        assertEquals("2–5 Years", user.getYearsOtrExp());
        assertEquals(1, (int) user.getTickets());
        assertTrue(user.getDriversLicenseClassA());
        assertTrue(user.getHaulType().isFlatbed());
        assertTrue(user.getEndorsement().isHazmat());
        assertEquals(user.getId() + "", kept.getString("id"));
    }

    @Test
    public void aMissingLastNameOrAFourDigitZipIsMarkedAndNothingIsSent() {
        server();
        ProfileActivity activity = profile(1, null).get();
        View root = activity.getWindow().getDecorView();
        // The count is taken after start-up, so requests the activity makes while opening don't
        // affect the final comparison.
        int requests = server().getRequestLog().size();
        // An empty last name and a four-digit zip are the only invalid answers, so First Name must
        // stay unmarked.
        fillIn(root, "", "6045");
        withText(root, "Apply Now!").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(marked(root, "Last Name"));
        assertTrue(marked(root, "Zip Code"));
        assertFalse(marked(root, "First Name"));
        assertEquals(requests, server().getRequestLog().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theProfileShowsTheStoredAnswersAndLeavingItSendsTheChanges() throws Exception {
        registerUser();
        User user = model.db.getUser();
        // The stored user is changed before the activity opens, so the checks below show the form
        // is filled from the database.
        user.setYearsOtrExp("12–18 Months");
        user.setHaulType("reefer");
        user.setDriversLicenseClassA(true);
        model.db.updateUser(user);

        ActivityController<ProfileActivity> controller = profile(0, null);
        View root = controller.get().getWindow().getDecorView();
        assertEquals("Rivera", formInput(root, "Last Name", EditText.class).getText().toString());
        assertTrue(((RadioButton) withText(root, "Company Driver")).isChecked());
        assertTrue(((RadioButton) withText(root, "Solo")).isChecked());
        assertTrue(formInput(root, "Do you have a current Class A CDL License?", SwitchCompat.class).isChecked());
        assertEquals("12–18 Months", formInput(root, "Years of truck driving experience", Spinner.class).getSelectedItem());
        assertTrue(((CheckBox) withText(root, "Reefer")).isChecked());
        assertFalse(((CheckBox) withText(root, "Van")).isChecked());

        type(root, "Zip Code", "46204");
        // Leaves through back and then the remaining lifecycle steps. The waits below show the new
        // zip reaches both the server and the local database.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        waitFor(() -> "46204".equals(server().getUser(user.getId()).optString("zip")));
        // The last user POST goes to this user's id, so the edit updates the existing record.
        assertTrue(lastRequest("POST /api/users/").startsWith("POST /api/users/" + user.getId()));
        waitFor(() -> "46204".equals(model.db.getUser().getZip()));
    }

    @Test
    public void backIsRefusedWhileARequiredAnswerIsInvalid() {
        registerUser();
        ProfileActivity activity = profile(0, null).get();
        // An invalid required answer makes back do nothing; once it is corrected, the same call
        // finishes the activity.
        type(activity.getWindow().getDecorView(), "Email", "not-an-email");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        type(activity.getWindow().getDecorView(), "Email", "sam@example.com");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSyncIsFlaggedAndTheNextStartResendsIt() throws Exception {
        User user = registerUser();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String flag = context.getString(R.string.userUpdateSyncFailed);
        ActivityController<ProfileActivity> controller = profile(0, null);
        type(controller.get().getWindow().getDecorView(), "Last Name", "Rivers");
        // With the server stopped, pausing sends the edited profile and the send fails, which must
        // set the flag in the TDJInfo preferences. The finally block restarts the server even if
        // the wait times out.
        server().stop();
        try {
            controller.pause();
            waitFor(() -> context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).getBoolean(flag, false));
        } finally {
            server();
        }

        // Starting MainActivity resends the pending profile. The wait uses true as its default, so
        // only an explicit false ends it, and the server must then hold the new last name.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).getBoolean(flag, true));
        assertEquals("Rivers", server().getUser(user.getId()).getString("last_name"));
    }

    @Test
    public void theMultiCarrierApplicationPostsTheStoredProfileAndShowsItsDialog() throws Exception {
        User user = registerUser();
        ProfileActivity activity = profile(UserApplicationFragment.APPLICATION_FORM_MULTIAPPLY, null).get();
        UserApplicationFragment form = (UserApplicationFragment) activity.getSupportFragmentManager().findFragmentByTag("UserApplicationFragment");
        // Counting first lets the test find its own application by index, even if earlier ones are
        // already on the server.
        int before = server().getMultiCarrierApplications().size();

        // The task runs directly with the fragment as its listener, so the fragment's response is
        // tested without tapping a button.
        MultiApplyRequestTask task = new MultiApplyRequestTask(user);
        task.addListener(form);
        task.execute();
        waitFor(() -> server().getMultiCarrierApplications().size() > before);
        JSONObject application = server().getMultiCarrierApplications().get(before);
        assertEquals("Sam Rivera", application.getString("full_name"));
        // Driver type and team or solo are sent as '1'/'0' flags; the registered user is a solo
        // company driver.
        assertEquals("1", application.getString("company_driver"));
        assertEquals("0", application.getString("owner_operator"));
        assertEquals("0", application.getString("team"));
        assertEquals("2–5 Years", application.getString("total_otr_years"));
        // The fragment, as the task's listener, is expected to show the thank-you dialog once the
        // post completes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Thanks for applying!", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitleTextView)).getText().toString());
    }
}
