/*
 * Shows the user's job history in a RecyclerView grid and opens a job's profile when a row is
 * tapped. The jobs and user come from the view model's db in onCreate. Tapping a row logs an
 * analytics event and asks JobsActivity to open the job. The fragment registers itself with
 * JobsActivity through JobHistoryFragmentInterface so the list can be refreshed from the db later.
 * The span count and the list margins depend on the device_type resource string and the screen
 * orientation.
 */
package com.mirivex.truckdrivingjobs;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.truckdrivingjobs.classes.JobsListAdapter;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.List;
import java.util.Objects;

public class JobHistoryListFragment extends Fragment implements JobsActivity.JobHistoryFragmentInterface {
    public static JobHistoryListFragment newInstance() {
        return new JobHistoryListFragment();
    }

    private RecyclerView jobsRecyclerView;
    private JobsListAdapter jobsListAdapter;
    private AppCompatActivity activity;
    private TDJViewModel tdjViewModel;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Loaded in onCreate, replaced by updateJobHistoryList, and grown at the front by
     * updateJobHistoryListById.
     */
    private List<Job> jobs;

    private User user;
    /**
     * Read once in onCreate; recyclerViewSetMargins compares it against fixed device type names.
     */
    private String deviceType;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (AppCompatActivity) getActivity();
        // Scoped to this fragment, so the instance is not shared with the activity.
        this.tdjViewModel = ViewModelProviders.of(this).get(TDJViewModel.class);

        this.jobs = tdjViewModel.db.getJobHistory();
        this.user = tdjViewModel.db.getUser();
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity); // Obtain the FirebaseAnalytics instance
        deviceType = getResources().getString(R.string.device_type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // API 21 and 22 get their own layout; every other version uses the standard one.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            view = inflater.inflate(R.layout.jobs_list_fragment_lollipop, container, false);
        } else {
            view = inflater.inflate(R.layout.jobs_list_fragment, container, false);
        }

        jobsRecyclerView = view.findViewById(R.id.list);
        jobsListAdapter = new JobsListAdapter(activity);
        jobsListAdapter.setItemForRowSelectedListener(new JobsListAdapter.ItemForRowSelectedListener() {
            @Override
            public void listItemSelected(Job job) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.fbCompany), job.companyName);
                bundle.putString(getString(R.string.fbJobId), job.id);
                bundle.putString(getString(R.string.fbUserId), Objects.requireNonNull(user.getId().toString()));
                bundle.putString(getString(R.string.fbJobPostType), getString(R.string.fbJobPostTypeHistory));

                firebaseAnalytics.logEvent(getString(R.string.fbJobPostView), bundle);

                ((JobsActivity) activity).startJobProfileActivity(job);
            }
        });
        jobsListAdapter.setSpan(getDeviceSizeClass());
        jobsListAdapter.addAllJobs(jobs);

        // The 2 given here is replaced right away by setSpanCount with the device size class.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        manager.setSpanCount(getDeviceSizeClass());

        jobsRecyclerView.setLayoutManager(manager);
        jobsRecyclerView.setAdapter(jobsListAdapter);

        ((JobsActivity) activity).addJobHistoryFragmentListener(this);

        // Called after the view is inflated, because it reads the view field.
        recyclerViewSetMargins();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the orientation-based margin table so rotating switches between the portrait and
        // landscape margins.
        recyclerViewSetMargins();
    }

    /**
     * "normal" and "sw600dpi" give one column; any other device type gives two.
     */
    private int getDeviceSizeClass() {
        int sizeClass = 2;

        String deviceType = getResources().getString(R.string.device_type);

        if (deviceType.equals("normal")) {
            sizeClass = 1;
        } else if (deviceType.equals("sw600dpi")) {
            sizeClass = 1;
        }

        return sizeClass;
    }

    @Override
    public void updateJobHistoryList() {
        this.jobs = tdjViewModel.db.getJobHistory();

        // The adapter is reset only when the count changed, so an entry edited in place with the
        // count unchanged is not pushed to the adapter.
        if (jobsListAdapter.getItemCount() != this.jobs.size()) {
            jobsListAdapter.setJobs(this.jobs);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateJobHistoryListById(String id) {
        Job job = tdjViewModel.db.getJobByIdFromHistory(id);

        // Returns when the db has no history entry with this id, leaving the list unchanged.
        if (job.isNull()) {
            return;
        }

        this.jobs.add(0, job);

        if (jobsListAdapter.getItemCount() != this.jobs.size()) {
            jobsListAdapter.setJobs(this.jobs);
        }
    }

    private void recyclerViewSetMargins() {
        // The cast requires the list's parent to be a RelativeLayout in both job list layouts.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.list).getLayoutParams();

        int orientation = getResources().getConfiguration().orientation;

        // Margins are in pixels: in portrait, "normal" and "large-xhdpi" get no side margin and
        // the rest get 50.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait
            if (deviceType.equals("normal") || deviceType.equals("large-xhdpi")) {
                layoutParams.setMargins(0, 10, 0, 0);
            } else if (deviceType.equals("sw600dpi")) {
                layoutParams.setMargins(50, 10, 50, 0);
            } else {
                layoutParams.setMargins(50, 10, 50, 0);
            }
        }

        // In landscape, side margins grow with device type: 50, then 100 for "sw600dpi", then 150;
        // any other orientation leaves the margins as they are.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Landscape
            if (deviceType.equals("normal") || deviceType.equals("large-xhdpi")) {
                layoutParams.setMargins(50, 10, 50, 0);
            } else if (deviceType.equals("sw600dpi")) {
                layoutParams.setMargins(100, 10, 100, 0);
            } else {
                layoutParams.setMargins(150, 10, 150, 0);
            }
        }

        view.findViewById(R.id.list).setLayoutParams(layoutParams);
    }
}
