/*
 * Lets the user narrow a job request by company, location, distance, driver type and haul type,
 * then hands the result to a host. newInstance packs a JobRequestFilter into the arguments, and
 * onCreate rebuilds a private working copy from them. onCreateView builds FormBuilder elements
 * whose listeners write each change back into that copy. When the company or location list is
 * empty, it starts a request task and hides the form behind a web animation until the lists arrive
 * or a request fails. The host, either a parent fragment or the activity, is the Listener and
 * receives the loaded lists, then either the edited filter on apply or a new empty filter on
 * cancel.
 */
package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.formbuilder.FormBuilder;
import com.mirivex.truckdrivingjobs.classes.FilteredCompaniesRequestTask;
import com.mirivex.truckdrivingjobs.classes.FilteredLocationsRequestTask;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.JobRequestFilter;
import com.mirivex.truckdrivingjobs.objects.Location;
import com.mirivex.truckdrivingjobs.objects.RequestType;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements both task callback interfaces, so the fragment itself receives the company and
 * location lists and any failures.
 */
public class FilterItemListDialogFragment extends DialogFragment implements FilteredCompaniesRequestTask.FilteredCompaniesRequest, FilteredLocationsRequestTask.FilteredLocationsRequest {
    /**
     * Set in onCreate and used later for the view model factory, the form inflater, string lookups
     * and the error toast.
     */
    private Activity activity;

    // Save the listener(s)
    private Listener mListener;

    /**
     * Working copy of the filter: onCreate fills it from the arguments, the form listeners mutate
     * it, and apply passes it to the listener.
     */
    private JobRequestFilter jobRequestFilter = new JobRequestFilter();

    /**
     * Stays null when the matching list came in through the arguments; kept as a field only so
     * onDetach can cancel a running request.
     */
    private FilteredCompaniesRequestTask filteredCompaniesRequestTask;
    private FilteredLocationsRequestTask filteredLocationsRequestTask;

    public static final String ARG_COMPANIES_SERIALIZED = "companyArrayList";
    public static final String ARG_LOCATIONS_SERIALIZED = "locationArrayList";
    public static final String ARG_SELECTED_COMPANY_SERIALIZED = "selected_company";
    public static final String ARG_SELECTED_LOCATION_SERIALIZED = "selected_location";
    public static final String ARG_SELECTED_DISTANCE = "selected_distance";
    public static final String ARG_DRIVER_TYPE_SERIALIZED = "driver_type";
    public static final String ARG_HAUL_TYPE_SERIALIZED = "haul_type";
    public static final String ARG_REQUEST_TYPE = "request_type";

    /**
     * Read in onCreate and used as query variable names, but the two-argument newInstance does not
     * put these keys, so they read as null unless a caller adds them.
     */
    public static final String ARG_KEYWORDS_SEARCH_CRITERION = "key_words";
    public static final String ARG_LOCATION_SEARCH_CRITERION = "location";

    /**
     * Filled by setDistanceArray: an empty option first, then one "N miles" string per Distance
     * other than NO_DISTANCE.
     */
    private ArrayList<String> distanceArrayList;

    /**
     * Kept as fields so the request callbacks can swap in the fetched options after the form is
     * already built.
     */
    private FormBuilder.FormElementSpinner companySpinner;
    private FormBuilder.FormElementSpinner locationSpinner;

    private FormBuilder formBuilder;

    private TDJViewModel tdjViewModel;

    /**
     * Controls which elements show (SEARCH_FILTER hides location, PREQUALIFIED_FILTER hides driver
     * and haul type) and which analytics event apply logs.
     */
    private RequestType requestType;

    private String searchLocation;
    private String searchKeywords;

    private View view;
    private WebView webAnimation;

    // Required empty public constructor
    public FilterItemListDialogFragment() {
    }

    public static FilterItemListDialogFragment newInstance() {
        return new FilterItemListDialogFragment();
    }

    /**
     * Flattens the filter into the Bundle: the lists, the selections and the driver and haul type
     * arrays as serializables, and the distance as its int value; onCreate reads them back key by
     * key.
     */
    public static FilterItemListDialogFragment newInstance(JobRequestFilter jobRequestFilter, RequestType requestType) {
        FilterItemListDialogFragment fragment = new FilterItemListDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_COMPANIES_SERIALIZED, jobRequestFilter.getCompanies());
        args.putSerializable(ARG_LOCATIONS_SERIALIZED, jobRequestFilter.getLocations());
        args.putSerializable(ARG_SELECTED_COMPANY_SERIALIZED, jobRequestFilter.getSelectedCompany());
        args.putSerializable(ARG_SELECTED_LOCATION_SERIALIZED, jobRequestFilter.getSelectedLocation());
        args.putSerializable(ARG_DRIVER_TYPE_SERIALIZED, jobRequestFilter.getSelectedDriverTypeArray());
        args.putSerializable(ARG_HAUL_TYPE_SERIALIZED, jobRequestFilter.getSelectedHaulTypeArray());
        args.putInt(ARG_SELECTED_DISTANCE, jobRequestFilter.distance.getValue());
        args.putSerializable(ARG_REQUEST_TYPE, requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unchecked casts: each argument must hold the type written by newInstance under the same
        // key.
        jobRequestFilter.setCompanies((ArrayList<Company>) getArguments().getSerializable(ARG_COMPANIES_SERIALIZED));
        jobRequestFilter.setLocations((ArrayList<Location>) getArguments().getSerializable(ARG_LOCATIONS_SERIALIZED));
        jobRequestFilter.setSelectedCompany((Company) getArguments().getSerializable(ARG_SELECTED_COMPANY_SERIALIZED));
        jobRequestFilter.setSelectedLocation((Location) getArguments().getSerializable(ARG_SELECTED_LOCATION_SERIALIZED));
        jobRequestFilter.setDistance(getArguments().getInt(ARG_SELECTED_DISTANCE));
        jobRequestFilter.addDriverType((JobRequestFilter.DriverType[]) getArguments().getSerializable(ARG_DRIVER_TYPE_SERIALIZED));
        jobRequestFilter.addHaulType((JobRequestFilter.HaulType[]) getArguments().getSerializable(ARG_HAUL_TYPE_SERIALIZED));
        requestType = (RequestType) getArguments().getSerializable(ARG_REQUEST_TYPE);
        searchLocation = getArguments().getString(ARG_LOCATION_SEARCH_CRITERION);
        searchKeywords = getArguments().getString(ARG_KEYWORDS_SEARCH_CRITERION);

        // Built here so the distance options are ready before onCreateView builds the spinner.
        setDistanceArray();

        this.activity = getActivity();
        // The factory's create() builds a new TDJViewModel each time instead of one retained by a
        // ViewModelStore.
        this.tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(TDJViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in a field because the request callbacks look up the
        // coordinator layout through it.
        view = inflater.inflate(R.layout.fragment_filter_list_dialog, container, false);
        webAnimation = view.findViewById(R.id.loadingFilterWebAnimation);
        webAnimation.loadUrl(getString(R.string.cssWebAnimationWhiteBkg));

        // The same user is passed to both request tasks.
        User user = tdjViewModel.db.getUser();

        View formBuilderView = inflater.inflate(R.layout.form_builder_fragment, container, false);

        CoordinatorLayout layout = view.findViewById(R.id.coordinatorLayout);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        layout.addView(formBuilderView);

        final View theScrollView = formBuilderView.findViewById(R.id.parentScrollView);
        // Wrap-content height lets the dialog size itself to the form instead of the scroll view's
        // layout height.
        theScrollView.getLayoutParams().height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;

        final View theLinearLayout = layout.findViewById(R.id.linearLayout);
        theLinearLayout.setPadding(0, 0, 0, 20);

        // FormBuilder adds every element below into the coordinator layout, in the order they are
        // built.
        formBuilder = new FormBuilder(getContext(), layoutInflater, layout);

        // Load the data if it hasn't been loaded on a previous calling activity
        // Cannot assume Filter list data loaded by means of onCreate in JobsActivity since user may start at MatchActivity (requires additional redesign and rewrite)
        if (jobRequestFilter.getCompanies().size() == 0) {
            // An empty list means the caller had nothing loaded, so it is fetched with the search
            // location and keywords as query variables.
            filteredCompaniesRequestTask = new FilteredCompaniesRequestTask();

            if (getArguments() != null) {
                filteredCompaniesRequestTask.addQueryVariable(ARG_LOCATION_SEARCH_CRITERION, searchLocation)
                        .addQueryVariable(ARG_KEYWORDS_SEARCH_CRITERION, searchKeywords);
            }

            filteredCompaniesRequestTask.setUser(user).addListener(this).setRequestType(requestType).execute();

            // The form stays invisible until a received callback or a failure makes it visible
            // again.
            webAnimation.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }

        if (jobRequestFilter.getLocations().size() == 0) {
            filteredLocationsRequestTask = new FilteredLocationsRequestTask();

            if (getArguments() != null) {
                filteredLocationsRequestTask.addQueryVariable(ARG_LOCATION_SEARCH_CRITERION, searchLocation)
                        .addQueryVariable(ARG_KEYWORDS_SEARCH_CRITERION, searchKeywords);
            }

            filteredLocationsRequestTask.setUser(user).addListener(this).setRequestType(requestType).execute();

            webAnimation.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }

        // indexOf depends on Company equality; a selected company that is not in the list gives
        // -1.
        companySpinner = formBuilder.getFormElementSpinner().addTitle("Filter by company")
                .setSpinnerOptions(jobRequestFilter.getCompanies())
                .setSelectedIndex(jobRequestFilter.getCompanies().indexOf(jobRequestFilter.getSelectedCompany()))
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object value) {
                        if (value instanceof Company) {
                            jobRequestFilter.setSelectedCompany((Company) value);
                        }
                    }
                });
        companySpinner.build();

        // Hidden for SEARCH_FILTER; the user can still pick a location while the element is
        // hidden, so only the element is affected, not the stored selection.
        locationSpinner = formBuilder.getFormElementSpinner().addTitle("Filter by location")
                .setSpinnerOptions(jobRequestFilter.getLocations())
                .setSelectedIndex(jobRequestFilter.getLocations().indexOf(jobRequestFilter.getSelectedLocation()))
                .setVisibililty(requestType == RequestType.SEARCH_FILTER ? View.GONE : View.VISIBLE)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object value) {
                        if (value instanceof Location) {
                            jobRequestFilter.setSelectedLocation((Location) value);
                        }
                    }
                });
        locationSpinner.build();

        // Options are the strings from distanceArrayList, with "" at index 0 where NO_DISTANCE is
        // skipped, so an index into Distance.values() lines up with them when NO_DISTANCE is the
        // first constant.
        formBuilder.getFormElementSpinner().addTitle("Filter by distance")
                .setSpinnerOptions(distanceArrayList)
                .setSelectedIndex(Arrays.asList(JobRequestFilter.Distance.values()).indexOf(jobRequestFilter.distance))
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object value) {
                        // Turns the chosen label back into an int: "" gives 0, and "25 miles"
                        // becomes "25 " after removing "miles", then 25 after trimming.
                        jobRequestFilter.setDistance(value.equals("") ? 0 : Integer.parseInt(((String) value).replace("miles", "").trim()));

                    }
                })
                .build();


        // Options and identifiers are the same DriverType strings, so the saved map is keyed by
        // each DriverType's toString().
        formBuilder.getFormElementCollapsingCheckBox().addTitle("Filter by driver type")
                .setOptions(JobRequestFilter.getDriverTypeStringArray().toArray(new String[0]))
                .addIdentifiers(JobRequestFilter.getDriverTypeStringArray().toArray(new String[0]))
                .setValues(jobRequestFilter.getDriverTypes())
                .setVisibililty(requestType == RequestType.PREQUALIFIED_FILTER ? View.GONE : View.VISIBLE)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object value) {
                        HashMap<String, Boolean> options = (HashMap<String, Boolean>) value;

                        // Each DriverType's toString() must be a key in the map, because the
                        // looked-up Boolean is unboxed; checked types are added and the rest
                        // removed, so the filter ends up mirroring the boxes.
                        for (JobRequestFilter.DriverType driverType : JobRequestFilter.DriverType.values()) {
                            if (options.get(driverType.toString())) {
                                jobRequestFilter.addDriverType(driverType);
                            } else {
                                jobRequestFilter.removeDriverType(driverType);
                            }
                        }
                    }
                }).build();


        formBuilder.getFormElementCollapsingCheckBox().addTitle("Filter by haul type")
                .setOptions(JobRequestFilter.getHaulTypeStringArray().toArray(new String[0]))
                .addIdentifiers(JobRequestFilter.getHaulTypeStringArray().toArray(new String[0]))
                .setValues(jobRequestFilter.getHaulTypes())
                .setVisibililty(requestType == RequestType.PREQUALIFIED_FILTER ? View.GONE : View.VISIBLE)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object value) {
                        HashMap<String, Boolean> options = (HashMap<String, Boolean>) value;

                        // Same rule as driver types: every HaulType's toString() must be present
                        // in the map.
                        for (JobRequestFilter.HaulType haulType : JobRequestFilter.HaulType.values()) {
                            if (options.get(haulType.toString())) {
                                jobRequestFilter.addHaulType(haulType);
                            } else {
                                jobRequestFilter.removeHaulType(haulType);
                            }
                        }
                    }
                }).build();

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Read once when the view is created; advertId falls back to "" when none is stored.
        final User user = tdjViewModel.db.getUser();
        final String advertId = TDJ.getContext().getSharedPreferences("TDJInfo", Context.MODE_PRIVATE).getString(getString(R.string.advertId), "");
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TDJ.getContext());

        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button applyFilterButton = view.findViewById(R.id.applyFilterButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends a fresh default filter rather than the edited copy, so the host
                // gets an empty selection.
                mListener.onFilterSelectionComplete(new JobRequestFilter());
                dismissAllowingStateLoss();
            }
        });

        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // With no user, the event is keyed by the advert id; otherwise it is keyed by the
                // user's id.
                bundle.putString((user.isNull() ? getString(R.string.fbAdId) : getString(R.string.fbUserId)), (user.isNull() ? advertId : user.getId().toString()));
                bundle.putString(activity.getString(R.string.fbCompany), jobRequestFilter.getSelectedCompany().toString());
                bundle.putString(activity.getString(R.string.fbLocation), jobRequestFilter.getSelectedLocation().toString());
                bundle.putString(activity.getString(R.string.fbKeywords), jobRequestFilter.getSelectedDriverAndHaulTypesString());
                bundle.putString(activity.getString(R.string.fbDistance), String.valueOf(jobRequestFilter.distance.getValue()));
                // The event name depends on whether this is a prequalified or a search filter.
                firebaseAnalytics.logEvent(requestType == RequestType.PREQUALIFIED_FILTER ? getString(R.string.fbPrequalifiedFilterClick) : getString(R.string.fbSearchFilterClick), bundle);

                // dismissAllowingStateLoss lets the dialog close even if the host's state has
                // already been saved.
                mListener.onFilterSelectionComplete(jobRequestFilter);
                dismissAllowingStateLoss();
            }
        });
    }

    // Resize the dialog to match the parent width (is there a better way?)
    @Override
    public void onResume() {
        super.onResume();

        // Stretches the dialog to full width; the NullPointerException is swallowed when there is
        // no dialog or window, as when the fragment is shown without a dialog.
        try {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (NullPointerException e) {
        }
        ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set, which happens after onCreateDialog
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Height wrapping is applied only on API 21 and above; older versions keep the window's
        // default height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the dialog height wrap its content
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment takes precedence over the activity; whichever is used must implement
        // Listener or the cast throws ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            mListener = (Listener) parentFragment;
        } else {
            mListener = (Listener) context;
        }
    }

    //The onDetach() callback is the opposite of the onAttach(). It is called when Fragment is being disassociated from the activity
    @Override
    public void onDetach() {
        // Any request still running is cancelled here after the listener is cleared.
        mListener = null;
        super.onDetach();

        if (filteredCompaniesRequestTask != null) {
            filteredCompaniesRequestTask.cancel(true);
        }

        if (filteredLocationsRequestTask != null) {
            filteredLocationsRequestTask.cancel(true);
        }
    }

    @Override
    public void filteredCompaniesRequestReceived(ArrayList<Company> companies) {
        // The host gets the list before the placeholder is added, but it is the same list object,
        // so a host that keeps it also sees the placeholder.
        mListener.onFilterCompaniesLoaded(companies);

        jobRequestFilter.setCompanies(companies);
        // The placeholder stays in the filter's list too, so a loaded list always has a size of at
        // least 1.
        companies.add(0, new Company()); // Add an empty Company as the first element for unselecting
        companySpinner.setSpinnerOptions(companies);

        CoordinatorLayout layout = view.findViewById(R.id.coordinatorLayout);
        // The form is shown only once the location list has more than one entry, meaning it holds
        // real entries besides its placeholder; otherwise the location callback shows it.
        if (jobRequestFilter.getLocations().size() > 1) {
            layout.setVisibility(View.VISIBLE);
            webAnimation.setVisibility(View.GONE);
        }
    }

    @Override
    public void filteredCompaniesRequestFailed(Bundle response) {
        // The response code is printed, and the form is shown with an error.
        System.out.println(response.getInt("response_code"));
        // The response code is printed and the form is still shown, so a list that did load
        // remains usable.
        showFormAfterFailedList();
    }

    @Override
    public void filteredLocationsRequestReceived(ArrayList<Location> locations) {
        mListener.onFilterLocationsLoaded(locations);

        jobRequestFilter.setLocations(locations);
        locations.add(0, new Location()); // Add an empty Location as the first element
        locationSpinner.setSpinnerOptions(locations);

        CoordinatorLayout layout = view.findViewById(R.id.coordinatorLayout);
        // Mirrors the company callback: the form shows only when the company list already holds
        // more than its placeholder.
        if (jobRequestFilter.getCompanies().size() > 1) {
            layout.setVisibility(View.VISIBLE);
            webAnimation.setVisibility(View.GONE);
        }
    }

    @Override
    public void filteredLocationsRequestFailed(Bundle response) {
        System.out.println(response.getInt("response_code"));
        // The same fallback as for a company failure.
        showFormAfterFailedList();
    }

    /**
     * Shows the form in place of the loading animation after a list failed to load, with one error
     * toast however many lists fail, so the lists that did load can still be used.
     */
    private void showFormAfterFailedList() {
        // The animation is hidden on the first failure, so a second failure shows the form without
        // a second toast.
        if (webAnimation.getVisibility() == View.VISIBLE) {
            Toast.makeText(activity, "Filter options could not be loaded. Please try again later.", Toast.LENGTH_SHORT).show();
        }
        view.findViewById(R.id.coordinatorLayout).setVisibility(View.VISIBLE);
        webAnimation.setVisibility(View.GONE);
    }

    /**
     * Builds the labels parsed back in the distance listener; both depend on the exact " miles"
     * suffix.
     */
    private void setDistanceArray() {
        distanceArrayList = new ArrayList<>();
        String distance;

        distanceArrayList.add(""); // Add an empty string as the first element for unselecting

        // Values come from each Distance's getValue(); a value of 25, for example, becomes "25
        // miles".
        for (JobRequestFilter.Distance tmpDist : JobRequestFilter.Distance.values()) {
            if (tmpDist != JobRequestFilter.Distance.NO_DISTANCE) {
                distance = String.valueOf(tmpDist.getValue());
                distanceArrayList.add(distance + " miles");
            }
        }
    }

    /**
     * Implemented by the host; the two loaded callbacks fire only for lists this dialog had to
     * fetch.
     */
    public interface Listener {
        void onFilterCompaniesLoaded(ArrayList<Company> companies);

        void onFilterLocationsLoaded(ArrayList<Location> locations);

        void onFilterSelectionComplete(JobRequestFilter jobRequestFilter);
    }
}
