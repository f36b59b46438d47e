/*
 * Wires a toolbar, a three-page pager and its tab strip in onCreate, and routes menu items to
 * search, profile, system notification settings or the terms page. Fragments register callbacks
 * through the two add...Listener methods. The activity keeps the latest of each and calls them
 * when the History tab is selected or when the job screen returns RESULT_OK for request code 3.
 * Either callback may still be unset, so each call checks for null first.
 */
package com.mirivex.truckdrivingjobs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirivex.truckdrivingjobs.classes.MainViewPagerAdapter;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.JobsListFragmentInterface;

/**
 * Home screen of a registered user: prequalified jobs, job history and articles in a pager. It
 * opens the job screen and tells both job lists when a job there was applied to.
 */
public class JobsActivity extends AppCompatActivity {

    /**
     * Set by the jobs list fragment; stays null until it registers, and a later registration
     * replaces it.
     */
    private JobsListFragmentInterface jobsListFragmentInterface;
    private JobHistoryFragmentInterface jobHistoryFragmentInterface;

    /**
     * Callback through which the activity makes the history list reload.
     */
    public interface JobHistoryFragmentInterface {
        void updateJobHistoryList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Empty title so the toolbar shows no app name text.
        getSupportActionBar().setTitle("");

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Applications sent from a job card reach the history only through the database.
                if (position == 1 && jobHistoryFragmentInterface != null) jobHistoryFragmentInterface.updateJobHistoryList();
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // Tabs are created from the adapter here, so their text is set after this call; set
        // earlier, it would be replaced.
        tabs.setupWithViewPager(pager);
        String[] titles = {"Jobs", "History", "Articles"};
        for (int i = 0; i < titles.length; i++) {
            // The adapter must supply at least three pages: getTabAt returns null past the last
            // tab.
            tabs.getTabAt(i).setText(titles[i]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Collapses the search action view so it is not left expanded when the user
                // returns.
                item.collapseActionView();
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.profile:
                startActivity(new Intent(this, ProfileActivity.class).putExtra("application_config", 0));
                return true;
            case R.id.action_settings:
                // The app_package and app_uid extras are read by older Android releases,
                // EXTRA_APP_PACKAGE by Android 8.0 and later.
                startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra("app_package", getPackageName())
                        .putExtra("app_uid", getApplicationInfo().uid)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
                return true;
            case R.id.terms:
                TDJ.navigateToCustomTab(this, getString(R.string.termsUrl));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void addJobsListFragmentListener(JobsListFragmentInterface jobsListFragmentInterface) {
        this.jobsListFragmentInterface = jobsListFragmentInterface;
    }

    public void addJobHistoryFragmentListener(JobHistoryFragmentInterface jobHistoryFragmentInterface) {
        this.jobHistoryFragmentInterface = jobHistoryFragmentInterface;
    }

    public void startJobProfileActivity(Job job) {
        Intent intent = new Intent(this, JobProfileActivity.class);
        intent.putExtra("jobId", job.id);
        // Request code 3, as SearchActivity uses; RESULT_OK carries the id of the job applied to.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches startJobProfileActivity; a cancelled or other result changes
        // nothing.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String jobId = data.getExtras().getString("jobId");
            // Drops the applied job from the jobs list by id, then reloads the history so it shows
            // the new application.
            if (jobsListFragmentInterface != null) jobsListFragmentInterface.notifyAdapterItemRemoved(jobId);
            if (jobHistoryFragmentInterface != null) jobHistoryFragmentInterface.updateJobHistoryList();
        }
    }
}
