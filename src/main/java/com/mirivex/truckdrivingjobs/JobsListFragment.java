/*
 * Shows a grid of prequalified jobs that JobsRequestTask fetches, keeps them in the view model's
 * database, and pages in more as the user scrolls. onCreate starts the first request before any
 * view exists. onCreateView builds the list, the loading animation, the filter button and a
 * swipe-refresh wrapper, and shows stored jobs only if that first request is no longer running.
 * Results arrive through jobsFinishedLoading and jobsFailedLoading. Those callbacks and the scroll
 * listener share apiUrl, the next page to request, where the string "null" means there is none.
 * The filter dialog callbacks fill filteringParameters, and a finished selection restarts loading
 * from refreshApiUrl.
 */
package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.truckdrivingjobs.classes.EndlessRecyclerOnScrollListener;
import com.mirivex.truckdrivingjobs.classes.JobsListAdapter;
import com.mirivex.truckdrivingjobs.classes.JobsRequestTask;
import com.mirivex.truckdrivingjobs.classes.ListFragmentSwipeRefreshLayout;
import com.mirivex.truckdrivingjobs.classes.LollipopFixedWebView;
import com.mirivex.truckdrivingjobs.classes.RecyclerViewPositionHelper;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.JobRequestFilter;
import com.mirivex.truckdrivingjobs.objects.JobsListFragmentInterface;
import com.mirivex.truckdrivingjobs.objects.Location;
import com.mirivex.truckdrivingjobs.objects.RequestType;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class JobsListFragment extends Fragment implements JobsRequestTask.JobLoadInterface, FilterItemListDialogFragment.Listener, JobsListFragmentInterface {

    private AppCompatActivity activity;
    private View view;
    private JobsListAdapter jobsListAdapter;
    private RecyclerView jobsRecyclerView;
    /**
     * Only one of the two animation views is looked up, chosen by API level 21/22 or not, and the
     * other stays null, so every use repeats the same version check.
     */
    private LollipopFixedWebView jobsLoadingLollipop;
    private WebView jobsLoadingWebAnimation;
    private ProgressBar endlessScrollLoadProgressBar;
    /**
     * Replaced whenever paging must start over (refresh, filter, pause), so the new listener
     * begins with fresh page counting.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private User user;


    private List<Job> jobsList;
    private TDJViewModel tdjViewModel;
    /**
     * Starts as the resource url and after each load becomes the task's next-page url; the string
     * "null" stops further paging.
     */
    private String apiUrl;
    private String deviceType;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds only the most recent request; each refresh, filter, page load or automatic next-page
     * load replaces it, and onPause cancels whatever is held here.
     */
    private JobsRequestTask jobsRequestTask;

    private boolean swipeRefreshLayoutEnabled = true;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Unlike apiUrl this is never reassigned, so refresh and filter requests always start from the
     * first page.
     */
    private String refreshApiUrl;

    private CardView filterButton;
    /**
     * Compared against a freshly built JobRequestFilter to tell whether any filter is active.
     */
    private JobRequestFilter filteringParameters = new JobRequestFilter();

    /**
     * The flag is set before onCreateView runs, which is where it is read and applied to the swipe
     * layout.
     */
    public static JobsListFragment newInstance(boolean scrollEnabled) {
        JobsListFragment fragment = new JobsListFragment();
        if (!scrollEnabled) {
            fragment.disableSwipeRefresh();
        }
        return (fragment);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity; later code also casts it to JobsActivity.
        this.activity = (AppCompatActivity) getActivity();

        deviceType = getResources().getString(R.string.device_type);
        apiUrl = getResources().getString(R.string.job_request_url);
        refreshApiUrl = getResources().getString(R.string.job_request_url);

        // Calling create on the factory directly builds a new TDJViewModel instead of one retained
        // by a ViewModelProvider.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(TDJViewModel.class);
        user = tdjViewModel.db.getUser();

        jobsRequestTask = new JobsRequestTask(user);
        // Started with no url argument; it may still be RUNNING when onCreateView runs, which
        // decides whether the animation is shown and whether stored jobs are added.
        jobsRequestTask.addListener(this).setRequestType(RequestType.PREQUALIFIED).execute();
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);


    }
    //It might be nice to have a similar addition or alternative method to call multiple times that is called in jobsFinishedLoading that can also populate nearby jobs on multiple url mode.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // API 21 and 22 get a separate layout holding a LollipopFixedWebView in place of the plain
        // WebView animation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            view = inflater.inflate(R.layout.jobs_list_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.jobs_list_fragment_lollipop, container, false);
        }
        jobsRecyclerView = view.findViewById(R.id.list);

        jobsListAdapter = new JobsListAdapter(this.activity);

        // A tap logs an analytics view event with company, job id, user id and post type, then
        // asks JobsActivity to open the job's profile.
        jobsListAdapter.setItemForRowSelectedListener(new JobsListAdapter.ItemForRowSelectedListener() {
            @Override
            public void listItemSelected(Job job) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.fbCompany), job.companyName);
                bundle.putString(getString(R.string.fbJobId), job.id);
                bundle.putString(getString(R.string.fbUserId), Objects.requireNonNull(user.getId().toString()));
                bundle.putString(getString(R.string.fbJobPostType), getString(R.string.fbJobPostTypePrequalified));
                firebaseAnalytics.logEvent(getString(R.string.fbJobPostView), bundle);

                ((JobsActivity) activity).startJobProfileActivity(job);
            }
        });

        // The adapter and the grid manager get the same span, for example 1 for "normal" and 2 for
        // any unlisted device type.
        jobsListAdapter.setSpan(getDeviceSizeClass());


        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            jobsLoadingWebAnimation = view.findViewById(R.id.jobsLoadingWebAnimation);
            jobsLoadingWebAnimation.loadUrl(getString(R.string.cssWebAnimation));
            // The animation is made visible only while the first request is still running.
            if (jobsRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                jobsLoadingWebAnimation.setVisibility(View.VISIBLE);
            }
        } else {
            jobsLoadingLollipop = view.findViewById(R.id.jobsLoadingLollipop);
            jobsLoadingLollipop.loadUrl(getString(R.string.cssWebAnimation));
            if (jobsRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                jobsLoadingLollipop.setVisibility(View.VISIBLE);
            }

        }

        endlessScrollLoadProgressBar = view.findViewById(R.id.endlessScrollLoadProgressBar);


        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanCount(getDeviceSizeClass());

        // The listener gets this same grid manager, from which it reads scroll positions.
        endlessRecyclerOnScrollListener = getNewEndlessScrollListener(gridLayoutManager);


        jobsRecyclerView.setLayoutManager(gridLayoutManager);
        jobsRecyclerView.setAdapter(jobsListAdapter);
        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        jobsList = tdjViewModel.db.getJobs(); //Will be 0 the first time you enter the jobs section if there are no stored jobs. However, after the first load jobs persist and this will display them
        //However, we only want this to run if the refreshTask isn't running
        if (jobsList.size() > 0 && !jobsRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            jobsListAdapter.addAllJobs(jobsList);
        }

        // The inflated layout is wrapped in ListFragmentSwipeRefreshLayout, which also receives
        // the RecyclerView and is returned as the fragment's root view.
        swipeRefreshLayout = new ListFragmentSwipeRefreshLayout(activity, jobsRecyclerView);

        swipeRefreshLayout.addView(view);

        // While the layout reports refreshing, jobsFinishedLoading replaces the adapter's jobs
        // instead of appending, so the new first page fully replaces the old list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            //Delete the old jobs in the database
            tdjViewModel.db.deleteAllJobs();
            user = tdjViewModel.db.getUser();

            jobsListAdapter.addAllJobs(new ArrayList<Job>());

            jobsRequestTask = new JobsRequestTask(user);
            // The refresh starts again from refreshApiUrl, discarding any page position held in
            // apiUrl.
            jobsRequestTask.addListener(this).setRequestType(RequestType.PREQUALIFIED).execute(refreshApiUrl);
            jobsRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
            endlessRecyclerOnScrollListener = getNewEndlessScrollListener(gridLayoutManager);
            jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

            // Clearing the filter makes the refreshed results count as unfiltered in
            // jobsFinishedLoading.
            clearFilter();
        });

        if (!swipeRefreshLayoutEnabled) {
            swipeRefreshLayout.setEnabled(false);
        }

        filterButton = view.findViewById(R.id.filterButton);
        filterButton.setOnClickListener((v) -> {
            // The dialog reports back through onFilterLocationsLoaded, onFilterCompaniesLoaded and
            // onFilterSelectionComplete.
            FilterItemListDialogFragment filterDialog = FilterItemListDialogFragment.newInstance(filteringParameters, RequestType.PREQUALIFIED_FILTER);
            filterDialog.show(getChildFragmentManager(), "FilterListDialogFragment");
            // Hides the soft keyboard when the dialog opens.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        });

        // Below API 21 the filter icon is tinted in code: light gray when selected, pressed or
        // focused, light blue otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ImageView filterIcon = view.findViewById(R.id.filterIcon);
            filterIcon.setImageDrawable(getStateDrawable(R.drawable.ic_filter_variant_white_24dp));
        }


        ((JobsActivity) activity).addJobsListFragmentListener(this);

        recyclerViewSetMargins();

        return swipeRefreshLayout;
    }


    /**
     * Stops the refresh animation and loading indicators and cancels the running request.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
        // jobsRequestTask is always set, since onCreate creates the first one.
        jobsRequestTask.cancel(true);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            jobsLoadingWebAnimation.setVisibility(View.GONE);
        } else {
            jobsLoadingLollipop.setVisibility(View.GONE);
        }

        //Hide the paging progress bar since the task was cancelled
        endlessScrollLoadProgressBar.setVisibility(View.GONE);
        // Drops the rule that kept the list above the paging progress bar.
        recyclerViewSetLayoutParamsForPaging(false);

        jobsRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        // Reset the EndlessRecyclerOnScrollListener so paging starts fresh when the user comes back
        endlessRecyclerOnScrollListener = getNewEndlessScrollListener((GridLayoutManager) jobsRecyclerView.getLayoutManager());
        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

    }

    /**
     * When the first result is empty and no filter is set, this shows a toast, stops the
     * indicators and returns. Otherwise it drops jobs already in the history, stores the rest and
     * advances apiUrl. If any jobs remain it shows them. If none remain it requests the next page
     * at once, so ten jobs that are all in the history trigger another fetch without any
     * scrolling. That repeats until a page adds a job or apiUrl becomes "null".
     */
    @Override
    public void jobsFinishedLoading(ArrayList<Job> jobArrayList) {

        // The size is checked before history removal, so this case means the server sent no jobs
        // at all; an empty filtered result falls through to the else branch instead.
        if (jobArrayList.size() < 1 && filteringParameters.equals(new JobRequestFilter())) { // TODO: Combine with load more failure
            //This happens when there are 0 prequalified jobs
            displayNoJobsAvailableToast();
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
                jobsLoadingWebAnimation.setVisibility(View.GONE);
            } else {
                jobsLoadingLollipop.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
            return;
        }

        Iterator<Job> jobArrayListIterator = jobArrayList.iterator();
        while (jobArrayListIterator.hasNext()) {
            Job job = jobArrayListIterator.next();
            // A job not in the history comes back as an object whose isNull() is true, not as
            // null.
            Job applicationFromHistory = tdjViewModel.db.getJobByIdFromHistory(job.id);
            if (!applicationFromHistory.isNull()) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                jobArrayListIterator.remove();
            }
        }

        //This has to come after the jobs already in the history are removed
        tdjViewModel.db.addJobs(jobArrayList);

        // The task reports "null" here when no later page exists, which stops the scroll listener
        // and the automatic fetch below.
        apiUrl = jobsRequestTask.getNextPageUrl();

        if (jobArrayList.size() > 0) {
            if (swipeRefreshLayout.isRefreshing()) {
                // setJobs replaces the list during a swipe refresh or filter request; otherwise
                // addAllJobs appends the page after what is shown.
                jobsListAdapter.setJobs(jobArrayList);
            } else {
                jobsListAdapter.addAllJobs(jobArrayList);
            }

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
                jobsLoadingWebAnimation.setVisibility(View.GONE);
            } else {
                jobsLoadingLollipop.setVisibility(View.GONE);
            }

            endlessScrollLoadProgressBar.setVisibility(View.GONE);
            recyclerViewSetLayoutParamsForPaging(false);

            //This is necessary if the filter request removed it
            View filterButton = view.findViewById(R.id.filterButton);
            filterButton.setVisibility(View.VISIBLE);

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
        } else { // TODO: Refactor the flow here but for now I'd rather not touch it
            // The next page is requested only while there is one.
            if (!apiUrl.equals("null")) {
                jobsRequestTask = new JobsRequestTask(user);
                // No request type is set on this follow-up request, the same as in the scroll
                // listener's page load.
                jobsRequestTask.addListener(this).setNextPageUrl(apiUrl).execute();
            }

            // TODO: This is the text for "there aren't any more filtered jobs"
            if (jobArrayList.size() < 1 && apiUrl.equals("null")) {
                // Reached only when the last page added nothing; with a filter active it clears
                // the list, explains and resets the filter, otherwise it reports that all
                // prequalified jobs are used up.
                if (filteringParameters != null && !filteringParameters.equals(new JobRequestFilter())) {
                    //This has to be done. Otherwise when the original api is re-obtained, the paging works, but the dataset is out dated
                    jobsListAdapter.setJobs(jobArrayList);

                    displayNoFilteredJobsAvailableToast();

                    // With the filter cleared, the next empty result takes the unfiltered path.
                    clearFilter();
                } else {
                    // TODO: This is the text for "there aren't any more jobs"
                    //The max number of non-duplicate jobs has been reached
                    displayNoRemainingJobsAvailableToast();
                }

            }
        }
    }

    /**
     * Stops the refresh spinner and every loading indicator, shows the error bundle's "message" if
     * it is non-empty, and logs the whole bundle to analytics as event parameters.
     */
    @Override
    public void jobsFailedLoading(Bundle jobLoadingError) {

        //TODO: this may need to be cancelled
        swipeRefreshLayout.setRefreshing(false);


        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            jobsLoadingWebAnimation.setVisibility(View.GONE);
        } else {
            jobsLoadingLollipop.setVisibility(View.GONE);
        }

        //Hide the paging progress bar since the task has failed
        endlessScrollLoadProgressBar.setVisibility(View.GONE);
        recyclerViewSetLayoutParamsForPaging(false);

        String errorMessage = jobLoadingError.getString("message");
        if (errorMessage.length() > 0) {
            try {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                // A NullPointerException raised while showing the toast is logged as its own event
                // rather than thrown.
                firebaseAnalytics.logEvent("jobs_failed_loading_excp", jobLoadingError);
            }
        }

        firebaseAnalytics.logEvent("jobs_failed_loading", jobLoadingError);
    }

    /**
     * These two callbacks change the shared filter object in place as the dialog loads its
     * choices.
     */
    @Override
    public void onFilterLocationsLoaded(ArrayList<Location> filterLocations) {
        filteringParameters.setLocations(filterLocations);
    }

    @Override
    public void onFilterCompaniesLoaded(ArrayList<Company> filterCompanies) {
        filteringParameters.setCompanies(filterCompanies);
    }

    /**
     * Replaces the filter object, restarts paging, empties the list and starts a
     * PREQUALIFIED_FILTER request from the first-page url.
     */
    @Override
    public void onFilterSelectionComplete(JobRequestFilter filterParameters) {
        this.filteringParameters = filterParameters;

        jobsRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        // Reset the EndlessRecyclerOnScrollListener so paging starts fresh for the filtered results
        endlessRecyclerOnScrollListener = getNewEndlessScrollListener((GridLayoutManager) jobsRecyclerView.getLayoutManager());
        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        //Make the filter request, but use the refreshApiUrl
        jobsListAdapter.addAllJobs(new ArrayList<Job>());
        jobsRequestTask = new JobsRequestTask(this.user);
        jobsRequestTask.setFilterParameters(this.filteringParameters).addListener(this).setRequestType(RequestType.PREQUALIFIED_FILTER).execute(refreshApiUrl);

        // Marking the layout as refreshing makes jobsFinishedLoading replace the list with the
        // filtered results and stop the spinner.
        swipeRefreshLayout.setRefreshing(true);
    }

    // TODO: The mechanisms for this notification is awkward. Rework it in the future
    @Override
    public void notifyAdapterItemRemoved(String jobId) {
        // The adapter is null until onCreateView has run.
        if (jobsListAdapter != null) {
            jobsListAdapter.notifyJobRemoved(jobId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins depend on orientation, so they are applied again for the new configuration.
        recyclerViewSetMargins();
    }

    /**
     * Each call builds a listener with fresh state around the given grid manager. onLoadMore
     * returns true only when it actually started a request.
     */
    private EndlessRecyclerOnScrollListener getNewEndlessScrollListener(GridLayoutManager linearLayoutManager) {
        return new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public boolean duplicatesFound() {
                return false;
            }

            @Override
            public boolean onLoadMore(int page) {
                // "null" marks that the last page is already loaded, so nothing is requested.
                if (apiUrl.equals("null")) {
                    return false;
                }
                // Request the next page of jobs
                jobsRequestTask = new JobsRequestTask(user);
                jobsRequestTask.addListener(JobsListFragment.this);
                jobsRequestTask.setNextPageUrl(apiUrl);
                jobsRequestTask.execute();

                endlessScrollLoadProgressBar.setVisibility(View.VISIBLE);
                // Pins the list above the progress bar and scrolls to the last fully visible item
                // so it stays in view.
                recyclerViewSetLayoutParamsForPaging(true);

                return true;
            }
        };
    }

    public void disableSwipeRefresh() {
        swipeRefreshLayoutEnabled = false;
    }

    /**
     * Reads the resource afresh instead of using the deviceType field. "normal" and "sw600dpi"
     * give one column and any other value gives two, for example "large-xhdpi" gives 2.
     */
    private int getDeviceSizeClass() {
        String deviceType = getResources().getString(R.string.device_type);
        if (deviceType.equals("normal")) {
            return 1;
        } else if (deviceType.equals("sw600dpi")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Any orientation other than portrait or landscape leaves the margins unchanged. Margins are in
     * pixels. For example, "sw600dpi" in landscape gives 100 px on each side.
     */
    private void recyclerViewSetMargins() {
        // The cast requires the list's parent to be a RelativeLayout. In portrait, "normal" gives
        // 0 px on each side and 10 px on top, while any unlisted type gets 50 px sides. It uses
        // the deviceType field set in onCreate.
        RelativeLayout.LayoutParams jobsRecyclerViewParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.list).getLayoutParams();
        int currentOrientation = getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (deviceType.equals("normal") || deviceType.equals("large-xhdpi")) {
                jobsRecyclerViewParams.setMargins(0, 10, 0, 0);
            } else if (deviceType.equals("sw600dpi")) {
                jobsRecyclerViewParams.setMargins(50, 10, 50, 0);
            } else {
                jobsRecyclerViewParams.setMargins(50, 10, 50, 0);
            }
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (deviceType.equals("normal") || deviceType.equals("large-xhdpi")) {
                jobsRecyclerViewParams.setMargins(50, 10, 50, 0);
            } else if (deviceType.equals("sw600dpi")) {
                jobsRecyclerViewParams.setMargins(100, 10, 100, 0);
            } else {
                jobsRecyclerViewParams.setMargins(150, 10, 150, 0);
            }
        }

        // Setting the params back makes the list lay out again with the new margins.
        view.findViewById(R.id.list).setLayoutParams(jobsRecyclerViewParams);
    }

    /**
     * Only the paging branch calls setLayoutParams; the other branch removes the rule on the same
     * params object.
     */
    private void recyclerViewSetLayoutParamsForPaging(boolean paging) {
        RelativeLayout.LayoutParams jobsRecyclerViewParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.list).getLayoutParams();

        if (paging) {
            jobsRecyclerViewParams.addRule(RelativeLayout.ABOVE, R.id.endlessScrollLoadProgressBar);
            view.findViewById(R.id.list).setLayoutParams(jobsRecyclerViewParams);

            RecyclerViewPositionHelper recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(jobsRecyclerView);

            // Scrolls to the last item that was fully visible before the list shrank above the
            // progress bar.
            jobsRecyclerView.getLayoutManager().scrollToPosition(recyclerViewPositionHelper.findLastCompletelyVisibleItemPosition());
        } else {
            jobsRecyclerViewParams.removeRule(RelativeLayout.ABOVE);
        }
    }

    /**
     * Shown when the first result is empty and no filter is active.
     */
    private void displayNoJobsAvailableToast() {
        Toast.makeText(activity, "No jobs were found with your qualifications.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the last page is reached, nothing new remains after history removal, and no
     * filter is active.
     */
    private void displayNoRemainingJobsAvailableToast() {
        Toast.makeText(activity, "You have applied to all your currently available prequalified jobs.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when filtered results run out on the last page, just before the filter is cleared.
     */
    private void displayNoFilteredJobsAvailableToast() {
        Toast.makeText(activity, "No jobs found. Swipe to Refresh", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the shared object in place rather than replacing it, so the dialog gets this same
     * object the next time it opens.
     */
    private void clearFilter() {
        filteringParameters.clear();
    }


    private Drawable getStateDrawable(int drawableId) {
        // ColorStateList uses the first state set that matches, so StateSet.NOTHING, which matches
        // anything, must stay last as the default.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected},
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_focused},
                StateSet.NOTHING
        };
        int[] colors = new int[] {
                ContextCompat.getColor(activity, R.color.tdjColorLightGray),
                ContextCompat.getColor(activity, R.color.tdjColorLightGray),
                ContextCompat.getColor(activity, R.color.tdjColorLightGray),
                ContextCompat.getColor(activity, R.color.tdjColorLightBlue)

        };

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // Wrapping lets the tint list take effect on versions below API 21, which are the only
        // ones that call this method.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);

        return wrapDrawable;
    }
}
