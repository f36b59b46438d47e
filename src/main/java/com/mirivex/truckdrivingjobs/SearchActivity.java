/*
 * Job search screen that hosts SearchFragment and serves both normal use and the first-run flow
 * from MainActivity, marked by the NO_PROFILE extra. In first-run mode the up button stays hidden
 * until a profile exists. Leaving after that returns RESULT_OK, so the caller moves on to the jobs
 * list. The menu is chosen by whether the view model's database holds a user. onResume rebuilds it
 * once one appears. Fragments register two listeners: one is notified when a job-profile result
 * removes a job (request 3), the other when a request-7 result reports a created profile.
 */
package com.mirivex.truckdrivingjobs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.JobsListFragmentInterface;
import com.mirivex.truckdrivingjobs.objects.User;

public class SearchActivity extends AppCompatActivity {

    /**
     * Intent extra key that MainActivity sets to true for first-run launches.
     */
    public static final String NO_PROFILE = "no_profile";
    private TDJViewModel tdjViewModel;
    /**
     * True only when launched with NO_PROFILE; it decides whether leaving with a profile sends
     * RESULT_OK.
     */
    private boolean searchNoProfile;
    /**
     * Set by addListener and used unchecked in onActivityResult for request 7.
     */
    private UserProfileListener userProfileListener;
    /**
     * Set by addJobsListFragmentListener and used unchecked in onActivityResult for request 3.
     */
    private JobsListFragmentInterface jobsListFragmentInterface;

    public void addJobsListFragmentListener(JobsListFragmentInterface fragmentInterface){
        this.jobsListFragmentInterface = fragmentInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(TDJViewModel.class);

        //Initialize ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        //Determine if app is loading for first time with no profile
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean defaults to false, so extras without the key mean normal mode.
            searchNoProfile = bundle.getBoolean(NO_PROFILE);
            if (searchNoProfile) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle("");
            }
        }

        // Only on a fresh creation; after recreation the restored SearchFragment is reused.
        if (null == savedInstanceState) {
            searchFragmentSelected();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Display different menu options depending on if user has completed application
        if(tdjViewModel.db.getUser().isNull()) {
            // Every time the menu is built while no user is stored, "privacy_policy_pop_up_flag"
            // in TDJInfo is set to true.
            getMenuInflater().inflate(R.menu.search_activity_menu_no_profile, menu);

            SharedPreferences.Editor editor = getSharedPreferences("TDJInfo", MODE_PRIVATE).edit();
            editor.putBoolean("privacy_policy_pop_up_flag", true);
            editor.apply();

        } else {
            getMenuInflater().inflate(R.menu.search_activity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.profile:
                profileSelected(0);
                return true;
            case R.id.action_settings:
                settingsSelected();
                return true;
            case R.id.terms:
                termsSelected();
                return true;
            case android.R.id.home:
                // RESULT_OK makes MainActivity open the jobs list. Finishing without a result
                // gives the caller RESULT_CANCELED, which closes MainActivity too.
                if (!tdjViewModel.db.getUser().isNull() && searchNoProfile) {
                    //If user has created profile
                    setResult(RESULT_OK);
                    finish();
                    return true;
                } else {
                    //If user has no profile
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Falls back to the lifecycle provider if onCreate did not leave a view model.
        if(null == tdjViewModel) {
            tdjViewModel = ViewModelProviders.of(this).get(TDJViewModel.class);
        }

        // Once a profile exists, the up button returns even in first-run mode, and the menu is
        // rebuilt for a user with a profile.
        if(!tdjViewModel.db.getUser().isNull()){
            // Invalidating makes onCreateOptionsMenu run again and inflate the menu for a user
            // with a profile.
            invalidateOptionsMenu();
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    public void searchFragmentSelected(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment searchFragment = fragmentManager.findFragmentByTag("SearchFragment");

        if(searchFragment == null) {
            searchFragment = new SearchFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The fragment is added only when not already attached. The back-stack entry lets a back
        // press pop it.
        if (!fragmentManager.getFragments().contains(searchFragment)) {
            transaction.add(R.id.searchContainer, searchFragment, "SearchFragment");
            transaction.addToBackStack("SearchFragment");
        }

        // Commits even when nothing was added, leaving the fragments unchanged.
        transaction.commit();
    }

    public void startJobProfileActivity(Job job) {
        Intent jobProfileActivityIntent = new Intent(this, JobProfileActivity.class);
        jobProfileActivityIntent.putExtra("jobId", job.id)
                .putExtra("jobLink", job.apiLinks.show)
                .putExtra("nonPrequalified", true);

        // Request code 3 is matched in onActivityResult, which reads "jobId" back from the result.
        startActivityForResult(jobProfileActivityIntent, 3);
    }

    public void profileSelected(int applicationConfig) {
        Intent profileIntent = new Intent(SearchActivity.this, ProfileActivity.class);
        // ProfileActivity reads "application_config", defaulting to 0.
        profileIntent.putExtra("application_config", applicationConfig);
        startActivity(profileIntent);
    }

    public void settingsSelected() {
        // On API 21 and later this opens the app's notification settings, passing the package name
        // and UID. Older versions open the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    public void termsSelected() {
        // Log terms click in Crashlytics Answers
        Answers.getInstance().logCustom(new CustomEvent("Terms Clicked")
                .putCustomAttribute("View", "Search"));

        // Opens the terms URL through TDJ.navigateToCustomTab.
        TDJ.navigateToCustomTab(this, getString(R.string.termsUrl));
    }

    public void addListener(UserProfileListener listener){
        this.userProfileListener = listener;
    }

    @Override
    public void onBackPressed(){
        User user = tdjViewModel.db.getUser();
        // Counts attached fragments; SearchFragment alone gives 1.
        int size = getSupportFragmentManager().getFragments().size();

        // For example, with no user and only SearchFragment, finish() runs. super.onBackPressed
        // still runs and pops SearchFragment, so the count drops to 0.
        if (user.isNull() && size == 1){
            finish();
        }

        // A profile created in first-run mode returns RESULT_OK, as the up button does.
        if (!user.isNull() && searchNoProfile){
            setResult(RESULT_OK);
            finish();
        }

        super.onBackPressed();

        // Once the back stack has emptied the container, the empty screen is closed.
        if (getSupportFragmentManager().getFragments().size() < 1){
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 7) {
            if(resultCode == RESULT_OK) {
                userProfileListener.userProfileCreated();
            }
        }

        if(requestCode == 3) {
            if(resultCode == RESULT_OK)  {
                // A RESULT_OK from the job profile screen must carry a "jobId" extra naming the
                // job the list should drop.
                String jobId = data.getExtras().getString("jobId");
                jobsListFragmentInterface.notifyAdapterItemRemoved(jobId);
            }
        }
    }

    /**
     * Implemented by fragments that react when a profile has been created.
     */
    interface UserProfileListener {
        void userProfileCreated();
    }
}
