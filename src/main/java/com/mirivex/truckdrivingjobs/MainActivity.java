/*
 * Routing launch screen that first sets up analytics and crash reporting, logs the advertising ID
 * when the network is reachable, loads the stored user, updates the security provider and logs a
 * repeat-open event. On each resume it retries a failed profile sync, then sends a user with no
 * stored profile to SearchActivity for a result (request 10) and anyone else to JobsActivity,
 * finishing itself. onActivityResult completes the first-run route. The "TDJInfo" shared
 * preferences hold the sync-failed flag, which userUpdateFail sets and userUpdateSuccess clears,
 * and the repeat-user flag. The user must be loaded in onCreate before repeatUserLogEvent and
 * onResume read it.
 */
package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.mirivex.truckdrivingjobs.classes.ClickActionHandler;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.classes.UserProfileRequestTask;
import com.mirivex.truckdrivingjobs.classes.adidlogging.AdIdLogging;
import com.mirivex.truckdrivingjobs.classes.adidlogging.GetAdIdTask;
import com.mirivex.truckdrivingjobs.objects.User;

import io.fabric.sdk.android.Fabric;

import okhttp3.MediaType;

public class MainActivity extends AppCompatActivity implements UserProfileRequestTask.UserProfileRequestTaskInterface, GetAdIdTask.AdIdTaskListener{

    /**
     * OkHttp media type for UTF-8 JSON, exposed as a public constant.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before collapsing
     * the search item.
     */
    private Menu activityMenu;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Read once in onCreate and never reloaded, so a profile created later on the search screen is
     * not reflected here; onActivityResult routes by result code instead.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Crash reporting is explicitly enabled through disabled(false) on the core kit.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();

        // Initialize Fabric with Crashlytics.
        Fabric.with(this, crashlyticsKit);

        // Advertising-ID logging starts only when the network is reachable, so an offline launch
        // skips it.
        if(TDJ.isNetworkAccessible()) {
            new AdIdLogging(this).startLogging();
        }

        TDJViewModel tdjViewModel = new TDJViewModel();
        // Must be assigned before repeatUserLogEvent below and before onResume, because both call
        // user.isNull() and would fail on a null field.
        user = tdjViewModel.db.getUser();

        // Update Security provider
        updateAndroidSecurityProvider(this);

        repeatUserLogEvent();
    }

    @Override
    //From Home screen menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so onResume can collapse its first item, which is treated as the search
        // action.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        activityMenu = menu;
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Check for any previous sync failures and retry
        Boolean userUpdateSyncFailed = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).getBoolean(getString(R.string.userUpdateSyncFailed), false);
        // The flag was left true by userUpdateFail. This activity registers itself as listener, so
        // the retry's outcome sets or clears the flag again.
        if (userUpdateSyncFailed){
            UserProfileRequestTask userProfileRequestTask = new UserProfileRequestTask();
            userProfileRequestTask.setUser(user);
            userProfileRequestTask.addUserProfileUpdateListener(this);
            userProfileRequestTask.execute(getString(R.string.new_user_request_url));
        }


        // Ensure search icon is collapsed
        if(activityMenu != null) {
            MenuItem searchItem = activityMenu.getItem(0);
            searchItem.collapseActionView();
        }

        //If there is no user in the db route to the search page, otherwise to the jobs page. A
        // result from the search page has already routed and finished this screen.
        if(isFinishing()) {
            // Nothing more to route
        } else if(user.isNull()) {
            //Add new user
            Intent searchIntent = new Intent(this, SearchActivity.class);
            // Starts the search screen in first-run mode: it hides the up button and returns
            // RESULT_OK once a profile exists.
            searchIntent.putExtra(SearchActivity.NO_PROFILE, true);
            // Request code 10 is matched in onActivityResult.
            startActivityForResult(searchIntent, 10);
        } else {
            Intent intent = new Intent(MainActivity.this, JobsActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so back from the jobs list does not come back here.
            finish();
        }

        // A notification's click_action names the screen to open on top, with the message's extras.
        String clickAction = getIntent().getStringExtra("click_action");
        if (clickAction != null) {
            // Removing the extra stops a later onResume on the same intent from opening the target
            // again. This runs even after finish() above, so the target opens over the jobs
            // screen.
            getIntent().removeExtra("click_action");
            ClickActionHandler.startActivity(clickAction, getIntent().getExtras(), this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pushes the object from getIndexable to Firebase App Indexing on every start.
        FirebaseAppIndex.getInstance().update(getIndexable());
    }

    public Indexable getIndexable(){
        // The builder is given no fields before build().
        return new Indexable.Builder().build();
    }

    @Override
    public void userUpdateSuccess() {
        // Ensure any previous failures are resolved
        SharedPreferences.Editor editor = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).edit();
        // Clearing the flag stops the next onResume from retrying the sync.
        editor.putBoolean(getString(R.string.userUpdateSyncFailed), false);
        editor.apply();

        Bundle userUpdateLog = new Bundle();
        userUpdateLog.putInt(getString(R.string.fbUserId), user.getId());
        firebaseAnalytics.logEvent(getString(R.string.fbUserProfileUpdate), userUpdateLog);
    }

    @Override
    public void userUpdateFail(Bundle userUpdateFailLog) {
        SharedPreferences.Editor editor = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).edit();
        // Setting the flag makes the next onResume resend the stored user to the new-user request
        // URL.
        editor.putBoolean(getString(R.string.userUpdateSyncFailed), true);
        editor.apply();
        // Logs the bundle supplied by the task under a fixed event name, using a fresh analytics
        // instance rather than the field.
        FirebaseAnalytics.getInstance(this).logEvent("user_update_fail", userUpdateFailLog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10) {
            // Results arrive before onResume, so finish() here sets isFinishing and onResume then
            // skips routing.
            if( resultCode == RESULT_OK) {
                Intent intent = new Intent(MainActivity.this, JobsActivity.class);
                startActivity(intent);
                finish();
            }

            if( resultCode == RESULT_CANCELED) {
                // Cancelling the first-run search closes the app's entry screen too. Finishing
                // SearchActivity without a result also gives RESULT_CANCELED.
                finish();
            }
        }
    }

    // Update Android Security Provider to prevent SSL errors
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // Installs or updates the security provider through Google Play services. In the
            // repairable case the user is offered a dialog. In the unavailable case the error is
            // only logged.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(callingActivity, e.getConnectionStatusCode(), 0);
            // getErrorDialog can return null, so the dialog is shown only when one exists.
            if (errorDialog != null) {
                errorDialog.show();
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    //Track user open the app from zero to multiple times
    private void repeatUserLogEvent() {
        SharedPreferences sharedPreferences = getSharedPreferences("TDJInfo", MODE_PRIVATE);
        // False on the very first open, so the event reports whether the app had been opened
        // before this launch.
        boolean hasAlreadyOpened = sharedPreferences.getBoolean(getString(R.string.fbRepeatUser), false);

        // Create bundle to log event
        Bundle eventBundle = new Bundle();
        eventBundle.putBoolean(getString(R.string.fbRepeatUser), hasAlreadyOpened);

        // A user with no profile is tracked by advertising ID, a registered one by user ID.
        if(user.isNull()) {
            String advertId = getSharedPreferences("TDJInfo", MODE_PRIVATE).getString(getString(R.string.advertId), "");
            // An empty string means no ad ID is cached yet. The event is handed to GetAdIdTask and
            // this method returns early, so taskCompleted logs it and sets the flag instead.
            if(advertId.equals("")) {
                GetAdIdTask getAdIdTask = new GetAdIdTask(this);
                getAdIdTask.setAdIdTaskListener(this);
                getAdIdTask.execute();
                return;
            }

            // Add Ad ID for non-users tracking
            eventBundle.putString(getString(R.string.fbAdId), advertId);

        } else {
            // Add user ID for registered user tracking
            eventBundle.putInt(getString(R.string.fbUserId), user.getId());
        }

        // Log event
        firebaseAnalytics.logEvent(getString(R.string.fbRepeatUser), eventBundle);

        // Record that this event has already happened
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // After the first logged event every later open reports true, e.g. first launch logs
        // false, second logs true.
        editor.putBoolean(getString(R.string.fbRepeatUser), true);
        editor.apply();
    }

    /* AdIdTaskListener Override */
    @Override
    public void taskCompleted(String result) {
        // Repeats the no-profile branch of repeatUserLogEvent with the task's result as the ad ID;
        // the result is not checked for empty or null.
        SharedPreferences sharedPreferences = getSharedPreferences("TDJInfo", MODE_PRIVATE);
        boolean hasAlreadyOpened = sharedPreferences.getBoolean(getString(R.string.fbRepeatUser), false);

        // Create bundle to log event
        Bundle eventBundle = new Bundle();
        eventBundle.putBoolean(getString(R.string.fbRepeatUser), hasAlreadyOpened);

        // Add Ad ID for non-users tracking
        eventBundle.putString(getString(R.string.fbAdId), result);

        // Log event
        firebaseAnalytics.logEvent(getString(R.string.fbRepeatUser), eventBundle);

        // Record that this event has already happened
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.fbRepeatUser), true);
        editor.apply();
    }
}
