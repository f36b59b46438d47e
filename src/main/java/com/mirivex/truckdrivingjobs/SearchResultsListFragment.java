/*
 * Shows a paged list of job search results built from the radius, keyword and location passed in
 * the fragment arguments, and loads more pages as the user scrolls. Each JobsRequestTask reports
 * back through jobsFinishedLoading or jobsFailedLoading, which drop jobs already in the local
 * history, store the rest, append or replace them in the adapter and save the next page URL in
 * apiUrl for the scroll listener. Pull to refresh, the filter dialog and onPause each start a
 * fresh request or rebuild the endless scroll listener, so paging restarts from the first page.
 * The onCreate request must exist before onCreateView, which reads its status to decide whether
 * the loading animation is shown.
 */
package com.mirivex.truckdrivingjobs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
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

/**
 * Registered with SearchActivity in onCreate and onCreateView, so the activity can report a newly
 * created user profile and removed jobs back to this list.
 */
public class SearchResultsListFragment extends Fragment implements JobsRequestTask.JobLoadInterface,
        FilterItemListDialogFragment.Listener,
        SearchActivity.UserProfileListener,
        JobsListFragmentInterface{

    private RecyclerView jobsRecyclerView;
    private JobsListAdapter jobsListAdapter;
    /**
     * Rebuilt, rather than reused, each time paging starts over: on refresh, on a new filter and
     * in onPause.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Only one of the two loading animations is bound, chosen by the SDK check in onCreateView;
     * the other stays null for the fragment's life.
     */
    private LollipopFixedWebView jobsLoadingLollipop;
    private WebView jobsLoadingWebAnimation;
    private ProgressBar endlessScrollLoadProgressBar;
    /**
     * URL of the next page to fetch; after each load it is replaced by the task's next page URL,
     * and the text "null" means no page is left.
     */
    private String apiUrl;
    private String refreshApiUrl;
    private JobsRequestTask jobsRequestTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean swipeRefreshLayoutEnabled = true;
    /**
     * Holds the base search (distance and keyword matches) plus any company, location, driver type
     * and haul type picks from the filter dialog, and is compared against a rebuilt base filter to
     * tell whether extra filtering is active.
     */
    private JobRequestFilter filteringParameters = new JobRequestFilter();
    private CardView filterButton;
    private String deviceType;
    /**
     * Reloaded from the database on resume and on refresh; isNull() marks a visitor with no
     * profile, which switches analytics to the advert id and routes Apply clicks to profile
     * creation.
     */
    private User user;
    private String searchKeyword;
    private String searchLocation;
    private String searchRadius;
    private TDJViewModel tdjViewModel;
    private FirebaseAnalytics firebaseAnalytics;
    private String advertId;
    /**
     * The inflated layout, which is not the view handed back to the framework; onCreateView wraps
     * it in swipeRefreshLayout and returns that instead.
     */
    private View view;
    private AppCompatActivity activity;

    /**
     * The flag is set on the new instance before any view exists, and onCreateView reads it to
     * disable the refresh gesture.
     */
    public static SearchResultsListFragment newInstance(boolean swipeRefreshLayoutEnabled) {
        SearchResultsListFragment fragment = new SearchResultsListFragment();
        if (!swipeRefreshLayoutEnabled) fragment.disableSwipeRefresh();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a SearchActivity, since the fragment casts to it to register listeners
        // and open job profiles.
        activity = (AppCompatActivity) getActivity();
        deviceType = getResources().getString(R.string.device_type);
        ((SearchActivity) activity).addListener(this);
        this.apiUrl = getResources().getString(R.string.job_request_url);
        this.refreshApiUrl = getResources().getString(R.string.job_request_url);

        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(TDJViewModel.class);

        user = tdjViewModel.db.getUser();

        // The first search request starts here, only when arguments are present; a missing
        // argument becomes an empty string before being sent as a query variable.
        if (getArguments() != null) {
            searchRadius = getArguments().getString("radius") == null ? "" : getArguments().getString("radius");
            searchKeyword = getArguments().getString("keyword") == null ? "" : getArguments().getString("keyword");
            searchLocation = getArguments().getString("location") == null ? "" : getArguments().getString("location");

            // The filter starts as the bare search, so its distance equals the radius and its
            // matches come from the keyword; radius must be numeric text or parseInt throws.
            filteringParameters.setDistance(Integer.parseInt(searchRadius)).parseStringForMatches(searchKeyword);


            jobsRequestTask = new JobsRequestTask(this.user);
            jobsRequestTask.addQueryVariable("radius", searchRadius)
                    .addQueryVariable("key_words", searchKeyword)
                    .addQueryVariable("location", searchLocation)
                    .addListener(this)
                    .setRequestType(RequestType.SEARCH)
                    .execute(this.apiUrl);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        SharedPreferences sharedpreferences = activity.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        // Stored under the "TDJInfo" preferences; an empty string is used when no advert id was
        // saved.
        this.advertId = sharedpreferences.getString(getString(R.string.advertId),"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // API 21 and 22 get their own layout, which holds a LollipopFixedWebView for the loading
        // animation instead of a plain WebView.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            view = inflater.inflate(R.layout.jobs_list_fragment_lollipop, container, false);
        } else {
            view = inflater.inflate(R.layout.jobs_list_fragment, container, false);
        }

        jobsRecyclerView = view.findViewById(R.id.list);

        jobsListAdapter = new JobsListAdapter(activity);
        jobsListAdapter.setSpan(getDeviceSizeClass());
        jobsListAdapter.setItemForRowSelectedListener(new JobsListAdapter.ItemForRowSelectedListener() {
            @Override
            public void  listItemSelected(Job job) {
                // A job with web view content opens the in-app job profile and is logged; a job
                // with an empty webView value opens its full URL in a Custom Tab and is not logged
                // here.
                if (!job.webView.equals("")) {
                    Bundle fbParams = new Bundle();
                    fbParams.putString(getString(R.string.fbCompany), job.companyName);
                    fbParams.putString(getString(R.string.fbJobId), job.id);
                    // A visitor without a profile is identified by the advert id under the ad id
                    // key, while a registered user is identified by their user id under the user
                    // id key.
                    fbParams.putString((user.isNull())?getString(R.string.fbAdId):getString(R.string.fbUserId), (user.isNull())?advertId:user.getId().toString());
                    fbParams.putString(getString(R.string.fbJobPostType), getString(R.string.fbJobPostTypeSearch));

                    firebaseAnalytics.logEvent(getString(R.string.fbJobPostView), fbParams);

                    ((SearchActivity) activity).startJobProfileActivity(job);
                } else {
                    navigateToCustomTab(job.fullUrl);
                }
            }
        });

        jobsListAdapter.setApplyNowClickedListener(new JobsListAdapter.ApplyNowClickedListener() {
            @Override
            public boolean applyNowClicked(Job job) {
                Bundle fbParams = new Bundle();
                fbParams.putString(getString(R.string.fbCompany), job.companyName);
                fbParams.putString(getString(R.string.fbJobId), job.id);
                fbParams.putString((user.isNull())?getString(R.string.fbAdId):getString(R.string.fbUserId), (user.isNull())?advertId:user.getId().toString());
                fbParams.putString(getString(R.string.fbJobPostType), getString(R.string.fbJobPostTypeSearch));

                firebaseAnalytics.logEvent(getString(R.string.fbListingApplyClick), fbParams);

                Answers.getInstance().logCustom(new CustomEvent("Apply Clicked")
                        .putCustomAttribute("View", "List")
                        .putCustomAttribute("Registered User", String.valueOf(!user.isNull()))
                        .putCustomAttribute("Company", job.companyName)
                        .putCustomAttribute("Job Posting Type", "Search")
                        .putCustomAttribute("Time", TDJ.timeOfDay()));

                if (user.isNull()){
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    // ProfileActivity is started for result with request code 7, and the job is
                    // parked in the view model so userProfileCreated can send the application once
                    // a profile exists.
                    intent.putExtra("application_config", 1);
                    intent.putExtra("job_id", job.id);
                    activity.startActivityForResult(intent, 7);
                    tdjViewModel.setPendingJob(job);
                    return true;
                }
                return false;
                }
        });

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            jobsLoadingLollipop = view.findViewById(R.id.jobsLoadingLollipop);
            jobsLoadingLollipop.loadUrl(getString(R.string.cssWebAnimation));

            // The animation is shown only while the onCreate request is still running; if it
            // already finished, the list is shown without it.
            if (jobsRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)){
                jobsLoadingLollipop.setVisibility(View.VISIBLE);
            }
        } else {
            jobsLoadingWebAnimation = view.findViewById(R.id.jobsLoadingWebAnimation);
            jobsLoadingWebAnimation.loadUrl(getString(R.string.cssWebAnimation));

            if (jobsRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)){
                jobsLoadingWebAnimation.setVisibility(View.VISIBLE);
            }
        }

        endlessScrollLoadProgressBar = view.findViewById(R.id.endlessScrollLoadProgressBar);
        // Span count comes from getDeviceSizeClass, for example one column on a "normal" device
        // and two on any type other than "normal" or "sw600dpi".
        GridLayoutManager lm = new GridLayoutManager(activity, 1);
        lm.setOrientation(RecyclerView.VERTICAL);
        lm.setSpanCount(getDeviceSizeClass());
        endlessRecyclerOnScrollListener = getNewEndlessScrollListener(lm);

        jobsRecyclerView.setLayoutManager(lm);
        jobsRecyclerView.setAdapter(jobsListAdapter);
        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        // The swipe layout wraps the inflated view, and it is what onCreateView returns.
        swipeRefreshLayout = new ListFragmentSwipeRefreshLayout(activity, jobsRecyclerView);
        swipeRefreshLayout.addView(view);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh wipes the stored jobs and empties the list before the new
                        // request, so the first page of the new result starts from an empty list.
                        tdjViewModel.db.deleteAllJobs();
                        user = tdjViewModel.db.getUser();
                        jobsListAdapter.addAllJobs(new ArrayList<Job>());

                        jobsRequestTask = new JobsRequestTask(user);
                        jobsRequestTask.addListener(SearchResultsListFragment.this)
                                .addQueryVariable("radius", searchRadius)
                                .addQueryVariable("key_words", searchKeyword)
                                .addQueryVariable("location", searchLocation)
                                .setRequestType(RequestType.SEARCH)
                                .execute();

                        // A new scroll listener starts paging over for the refreshed result.
                        jobsRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
                        endlessRecyclerOnScrollListener = getNewEndlessScrollListener(lm);
                        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

                        // Any dialog choices are dropped and the filter is rebuilt to the bare
                        // search, so a refresh always returns to the unfiltered result.
                        filteringParameters.clear();
                        filteringParameters.setDistance(Integer.parseInt(searchRadius)).parseStringForMatches(searchKeyword);
                    }
                }
        );

        if (!swipeRefreshLayoutEnabled) swipeRefreshLayout.setEnabled(false);

        filterButton = view.findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog gets the current filter state and lists, with request type
                // SEARCH_FILTER and the original keyword and location, so it can show and extend
                // the current choices.
                Bundle args = new Bundle();
                FilterItemListDialogFragment itemListDialogFragment = FilterItemListDialogFragment.newInstance();
                args.putSerializable("companyArrayList", filteringParameters.getCompanies());
                args.putSerializable("locationArrayList", filteringParameters.getLocations());
                args.putSerializable("selected_company", filteringParameters.getSelectedCompany());
                args.putSerializable("selected_location", filteringParameters.getSelectedLocation());
                args.putInt("selected_distance", filteringParameters.distance.getValue());
                args.putSerializable("driver_type", filteringParameters.getSelectedDriverTypeArray());
                args.putSerializable("haul_type", filteringParameters.getSelectedHaulTypeArray());
                args.putSerializable("request_type", RequestType.SEARCH_FILTER);
                args.putString("key_words", searchKeyword);
                args.putString("location", searchLocation);
                itemListDialogFragment.setArguments(args);
                itemListDialogFragment.show(getChildFragmentManager(), "FilterListDialogFragment");

                // The soft keyboard is hidden so it does not cover the bottom sheet.
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(SearchResultsListFragment.this.view.getWindowToken(), 0);
            }
        });

        // Below API 21 the filter icon gets a state tint list from getStateDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ImageView filterIcon = view.findViewById(R.id.filterIcon);
            filterIcon.setImageDrawable(getStateDrawable(R.drawable.ic_filter_variant_white_24dp));
        }

        ((SearchActivity) activity).addJobsListFragmentListener(this);

        // Margins are set once here and again on each configuration change.
        recyclerViewSetMargins();

        return swipeRefreshLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Null only if the view was never created.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }

        // The running request is cancelled and every loading indicator is hidden, since a
        // cancelled task may not call back to hide them.
        jobsRequestTask.cancel(true);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            jobsLoadingLollipop.setVisibility(View.GONE);
        } else {
            jobsLoadingWebAnimation.setVisibility(View.GONE);
        }
        endlessScrollLoadProgressBar.setVisibility(View.GONE);

        // Removes the rule placing the list above the paging progress bar, which onLoadMore added.
        recyclerViewSetLayoutParamsForPaging(false);

        jobsRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        // The scroll listener is rebuilt on the same layout manager, so paging starts over after
        // the pause.
        endlessRecyclerOnScrollListener = getNewEndlessScrollListener((GridLayoutManager) jobsRecyclerView.getLayoutManager());
        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded in case a profile was created while the fragment was paused.
        user = tdjViewModel.db.getUser();
    }

    @Override
    public void jobsFinishedLoading(ArrayList<Job> jobs) {
        // An empty first result with a filter equal to a blank JobRequestFilter just shows the
        // no-jobs toast and stops all loading indicators; nothing is stored and apiUrl is left
        // unchanged.
        if (jobs.size() < 1 && filteringParameters.equals(new JobRequestFilter())) {
            displayNoJobsAvailableToast();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                jobsLoadingLollipop.setVisibility(View.GONE);
            } else {
                jobsLoadingWebAnimation.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
            return;
        }

        // Jobs found in the local history are removed from the page before it is stored or shown,
        // so a page of 10 with 3 in history shows 7.
        for(Iterator<Job> iterator = jobs.iterator(); iterator.hasNext();) {
            Job job = iterator.next();
            if (!tdjViewModel.db.getJobByIdFromHistory(job.id).isNull()) {
                iterator.remove();
            }
        }

        tdjViewModel.db.addJobs(jobs);

        // Read after the filtering so the next page is recorded even when every job on this page
        // was dropped.
        apiUrl = jobsRequestTask.getNextPageUrl();

        if (jobs.size() > 0) {
            // A refresh or a new filter sets the layout refreshing, so that result replaces the
            // list; a page loaded by scrolling is appended.
            if (swipeRefreshLayout.isRefreshing()) {
                jobsListAdapter.setJobs(jobs);
            } else {
                jobsListAdapter.addAllJobs(jobs);
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                jobsLoadingLollipop.setVisibility(View.GONE);
            } else {
                jobsLoadingWebAnimation.setVisibility(View.GONE);
            }
            endlessScrollLoadProgressBar.setVisibility(View.GONE);
            recyclerViewSetLayoutParamsForPaging(false);
            // The filter button becomes visible only after a page with at least one job is shown.
            view.findViewById(R.id.filterButton).setVisibility(View.VISIBLE);


            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
        } else {
            // Every job in this page was removed as already seen, so the next page, if there is
            // one, is requested at once to keep filling the list.
            if (!apiUrl.equals("null")) {
                jobsRequestTask = new JobsRequestTask(this.user);
                jobsRequestTask.addListener(SearchResultsListFragment.this)
                        .setNextPageUrl(apiUrl)
                        .execute();
            }

            // On the last page with nothing left, a list filtered beyond the search itself is
            // emptied and the company and location choices of the filter are reset.
            if (jobs.size() < 1 && apiUrl.equals("null")) {
                // The comparison filter is rebuilt from the radius and keyword; any difference
                // means the dialog added criteria, so the empty result is shown, the company and
                // location choices are cleared and the remaining-jobs toast is skipped.
                if (filteringParameters != null && !filteringParameters.equals(new JobRequestFilter().setDistance(Integer.parseInt(searchRadius)).parseStringForMatches(searchKeyword))) {
                    jobsListAdapter.setJobs(jobs);
                    displayNoFilteredJobsAvailableToast();
                    clearFilter();
                    return;
                }
                displayNoRemainingJobsAvailableToast();
            }
        }
    }

    @Override
    public void jobsFailedLoading(Bundle bundle) {
        // Every loading indicator is reset on failure, like on success, so the user can retry by
        // refreshing or scrolling.
        swipeRefreshLayout.setRefreshing(false);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            jobsLoadingLollipop.setVisibility(View.GONE);
        } else {
            jobsLoadingWebAnimation.setVisibility(View.GONE);
        }
        endlessScrollLoadProgressBar.setVisibility(View.GONE);
        recyclerViewSetLayoutParamsForPaging(false);
        // The task's bundle must carry a "message" string; an empty one shows no toast, and the
        // whole bundle is logged as an analytics event.
        String message = bundle.getString("message");
        if (message.length() > 0) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        FirebaseAnalytics.getInstance(activity).logEvent(
                "jobs_failed_loading", bundle);
    }

    @Override
    public void onFilterLocationsLoaded(ArrayList<Location> locations) {
        // Lists loaded by the dialog are stored in the filter so reopening the dialog gets them
        // back through its arguments.
        filteringParameters.setLocations(locations);
    }

    @Override
    public void onFilterCompaniesLoaded(ArrayList<Company> companies) {
        filteringParameters.setCompanies(companies);
    }

    @Override
    public void onFilterSelectionComplete(JobRequestFilter jobRequestFilter) {
        // The dialog's filter replaces the current one, and onRefresh or a last empty page is what
        // brings the fragment back to the bare search.
        this.filteringParameters = jobRequestFilter;

        jobsRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        endlessRecyclerOnScrollListener = getNewEndlessScrollListener((GridLayoutManager) jobsRecyclerView.getLayoutManager());
        jobsRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        // The list is emptied before the filtered request so the result does not mix with earlier
        // jobs.
        jobsListAdapter.addAllJobs(new ArrayList<Job>());

        jobsRequestTask = new JobsRequestTask(this.user);
        jobsRequestTask.setFilterParameters(this.filteringParameters)
                .addListener(SearchResultsListFragment.this)
                .setRequestType(RequestType.SEARCH_FILTER)
                .addQueryVariable("radius", searchRadius)
                .addQueryVariable("key_words", searchKeyword)
                .addQueryVariable("location", searchLocation)
                .execute();
        // Setting refreshing makes jobsFinishedLoading replace the list with the filtered page and
        // then stop the spinner.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recyclerViewSetMargins();
    }

    /**
     * Each call builds a new listener bound to this fragment's apiUrl and user, so the newest
     * values are read when the user scrolls.
     */
    private EndlessRecyclerOnScrollListener getNewEndlessScrollListener(GridLayoutManager gridLayoutManager) {
        return new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public boolean onLoadMore(int current_page) {
                // "null" marks that the last page is already loaded, so nothing is requested.
                if (apiUrl.equals("null")) {
                    return false;
                }
                // The page request goes to the saved next page URL only, without the search query
                // variables.
                jobsRequestTask = new JobsRequestTask(user);
                jobsRequestTask.addListener(SearchResultsListFragment.this);
                jobsRequestTask.setNextPageUrl(apiUrl);
                jobsRequestTask.execute();

                endlessScrollLoadProgressBar.setVisibility(View.VISIBLE);

                // The list is pinned above the progress bar and scrolled to its last fully visible
                // item, so that item stays in view while the bar is shown.
                recyclerViewSetLayoutParamsForPaging(true);

                return true;
            }

            @Override
            public boolean duplicatesFound() {
                // Always reports no duplicates, since already seen jobs are dropped in
                // jobsFinishedLoading.
                return false;
            }
        };
    }

    /**
     * Takes effect only when called before onCreateView, which reads the flag once.
     */
    public void disableSwipeRefresh() {
        swipeRefreshLayoutEnabled = false;
    }

    /**
     * Returns the number of grid columns: 1 for "normal" and "sw600dpi", 2 for every other device
     * type.
     */
    private int getDeviceSizeClass() {
        String type = getResources().getString(R.string.device_type);

        if (type.equals("normal")) {
            return 1;
        } else if(type.equals("sw600dpi")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Side margins grow with device type and orientation, for example "sw600dpi" gets 50 in
     * portrait and 100 in landscape, while "normal" gets 0 and 50; the top margin is always 10 and
     * the values are pixels.
     */
    private void recyclerViewSetMargins() {
        RelativeLayout.LayoutParams jobsListParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.list).getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // "large-xhdpi" is matched here and gets the narrow margins, while getDeviceSizeClass
            // gives it two columns.
            if (deviceType.equals("normal") || deviceType.equals("large-xhdpi")) {
                jobsListParams.setMargins(0, 10, 0, 0);
            } else if (deviceType.equals("sw600dpi")) {
                jobsListParams.setMargins(50, 10, 50, 0);
            } else {
                jobsListParams.setMargins(50, 10, 50, 0);
            }
        }

        // An orientation that is neither portrait nor landscape leaves the margins untouched,
        // though the same params are still set back on the list.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (deviceType.equals("normal") || deviceType.equals("large-xhdpi")) {
                jobsListParams.setMargins(50, 10, 50, 0);
            } else if (deviceType.equals("sw600dpi")) {
                jobsListParams.setMargins(100, 10, 100, 0);
            } else {
                jobsListParams.setMargins(150, 10, 150, 0);
            }
        }

        view.findViewById(R.id.list).setLayoutParams(jobsListParams);
    }

    /**
     * True pins the list above the paging progress bar and keeps the last fully visible item in
     * view; false only removes that rule from the params object.
     */
    private void recyclerViewSetLayoutParamsForPaging(boolean isLoading) {
        RelativeLayout.LayoutParams jobsListParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.list).getLayoutParams();

        if (isLoading) {
            jobsListParams.addRule(RelativeLayout.ABOVE, R.id.endlessScrollLoadProgressBar);
            view.findViewById(R.id.list).setLayoutParams(jobsListParams);
            RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(jobsRecyclerView);
            jobsRecyclerView.getLayoutManager().scrollToPosition(helper.findLastCompletelyVisibleItemPosition());
        } else {
            jobsListParams.removeRule(RelativeLayout.ABOVE);
        }
    }

    private void displayNoJobsAvailableToast() {
        Toast.makeText(activity, "No jobs were found with your qualifications.", Toast.LENGTH_SHORT).show();
    }

    private void displayNoRemainingJobsAvailableToast() {
        Toast.makeText(activity, "You have applied to all current available jobs", Toast.LENGTH_SHORT).show();
    }

    private void displayNoFilteredJobsAvailableToast() {
        Toast.makeText(activity, "No jobs found. Swipe to Refresh", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the company and location lists and selections are reset; distance, keyword matches,
     * driver type and haul type choices stay as they are.
     */
    private void clearFilter() {
        filteringParameters.setCompanies(new ArrayList<Company>())
                .setLocations(new ArrayList<Location>())
                .setSelectedCompany(new Company())
                .setSelectedLocation(new Location());
    }

    private void navigateToCustomTab(String webViewUrl) {
        // The user's query string is appended to the job URL, so the page opened in the tab
        // carries the user's details.
        String customTabsURL = webViewUrl + user.getUserQueryStringForWebView();

        CustomTabsIntent customTabsIntent;
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            builder
                    .setShowTitle(true)
                    .setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.tdjColorDarkBlue))
                    .setToolbarColor(ContextCompat.getColor(activity, R.color.tdjColorDarkBlue));
        } else {
            builder
                    .setShowTitle(true)
                    .setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.tdjColorDarkBlue))
                    .setToolbarColor(ContextCompat.getColor(activity, R.color.tdjColorDarkBlue));
        }

        customTabsIntent = builder.build();
        // The referrer is set to this app's package, and the new task flag lets the tab be
        // launched from the activity context with the URL printed to standard output first.
        customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                Uri.parse("android-app://" + activity.getPackageName()));
        System.out.println(Uri.parse(customTabsURL).toString());
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(activity, Uri.parse(customTabsURL));
    }

    private Drawable getStateDrawable (int drawableId) {
        // ColorStateList uses the first matching state, so StateSet.NOTHING, which matches
        // anything, must stay last as the default.
        int[][] state = new int[4][1];
        state[0] = new int[] { android.R.attr.state_selected};
        state[1] = new int[] { android.R.attr.state_pressed};
        state[2] = new int[] { android.R.attr.state_focused};
        state[3] = StateSet.NOTHING;

        // Selected, pressed and focused states are light gray, and the default state is light
        // blue.
        int[] color = new int[] { ContextCompat.getColor(activity, R.color.tdjColorLightGray),
                ContextCompat.getColor(activity, R.color.tdjColorLightGray),
                ContextCompat.getColor(activity, R.color.tdjColorLightGray),
                ContextCompat.getColor(activity, R.color.tdjColorLightBlue)};

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);
        ColorStateList list = new ColorStateList(state, color);
        // The drawable is wrapped so the tint list can be applied on versions below API 21.
        Drawable compat = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(compat, list);

        return compat;
    }

    @Override
    public void userProfileCreated() {
        // Picks up the job parked by applyNowClicked and sends its application now that a profile
        // exists.
        Job job = tdjViewModel.getPendingJob();
        jobsListAdapter.sendApplication(job);
    }

    @Override
    public void notifyAdapterItemRemoved(String jobId) {
        // The adapter exists only after onCreateView, so a removal reported earlier is ignored.
        if (jobsListAdapter != null)
            jobsListAdapter.notifyJobRemoved(jobId);

    }
}
