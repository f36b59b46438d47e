/*
 * Builds a job search form, validates the location the user entered, and opens the search results
 * list with the chosen keyword, location and radius. Form element listeners copy each edit into
 * the value fields as it happens. The Search button checks those fields through
 * isLocationValidInput, which also derives locationValue. It then hands a Bundle to a
 * SearchResultsListFragment placed in R.id.searchContainer and logs the search to Answers and
 * Firebase Analytics. A legal-notice block at the top of the form opens the terms and notice
 * pages.
 */
package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.formbuilder.FormBuilder;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchFragment extends Fragment {
    /**
     * These keys serve both as form element identifiers and as Bundle keys for the results
     * fragment; LOCATION is used only as a Bundle key, since no form element carries it.
     */
    private final static String KEYWORD = "keyword";
    private final static String CITY = "city";
    private final static String STATE = "state";
    private final static String ZIP = "zip";
    private final static String LOCATION = "location";
    private final static String RADIUS = "radius";
    /**
     * Each value field holds the latest input pushed by a form listener, except locationValue,
     * which is never typed in but computed from zip or city and state when Search is pressed.
     */
    private String keywordValue;
    private String cityValue;
    private String stateValue;
    private String zipValue;
    private String locationValue;
    private String distanceValue;
    private ViewGroup view;
    private FormBuilder formBuilder;
    private Activity activity;
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        getArguments();
        // Calling create on the factory directly builds a new TDJViewModel each time rather than
        // fetching one cached in a ViewModelStore; it is used here only to read the stored user
        // once.
        TDJViewModel model = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(TDJViewModel.class);
        user = model.db.getUser();

        // Starting every value at the empty string lets the later length() checks and Bundle puts
        // run before the user has touched any field.
        keywordValue = "";
        locationValue = "";
        distanceValue = "";
        cityValue = "";
        stateValue = "";
        zipValue = "";
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = (ViewGroup) layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        View frag = layoutInflater.inflate(R.layout.form_builder_fragment, viewGroup, false);
        view.addView(frag);
        formBuilder = new FormBuilder(activity, layoutInflater, view);
        // Suggestions offered while typing in the keyword field; the user may still enter any
        // text.
        String[] autoCompleteSuggestions = new String[] {"Company Driver", "Owner Operator", "Student", "Prospective Student", "Team Driver", "Driver Trainer", "Lease Purchase", "CDL Graduate", "Temporary", "Reefer", "Flatbed", "Tanker", "Stepdeck", "Heavy Haul", "Oversized", "Van", "Hazmat"};
        // Every label ends in " miles", which the submit handler strips so only the number is sent
        // as the radius.
        ArrayList<String> distances = new ArrayList<>();
        distances.add("20 miles");
        distances.add("35 miles");
        distances.add("50 miles");
        distances.add("65 miles");
        distances.add("80 miles");
        distances.add("100 miles");

        // The terms and notices block is built first, so it sits above the search fields in the
        // form.
        formBuilder.getFormElementCustom().setCustomView(getTermsCollectionsCaliforniaNoticesLayout(getLayoutInflater())).build();
        formBuilder.getFormElementAutoCompleteTextView()
                .addTitle("Company or Keyword")
                .setTextHint("Enter name of company or a keyword")
                .addIdentifier(KEYWORD)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .setAutoCompleteSuggestions(autoCompleteSuggestions)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object object) {
                        keywordValue = (String) object;
                    }
                })
                .build();
        formBuilder.getFormElementEditText()
                .addTitle("City")
                .addIdentifier(CITY)
                .setTextHint("City")
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object object) {
                        // Any change to city, state or zip clears locationValue, so a location
                        // derived for an earlier search is never reused until isLocationValidInput
                        // recomputes it.
                        locationValue = "";
                        cityValue = (String) object;
                    }
                })
                .build();
        formBuilder.getFormElementSpinner()
                .addTitle("State")
                .addIdentifier(STATE)
                .setSpinnerMode(Spinner.MODE_DIALOG)
                .setSpinnerOptions(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.states))))
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object object) {
                        locationValue = "";
                        stateValue = (String) object;
                    }
                })
                .build();
        formBuilder.getFormElementEditText()
                .addTitle("Zip")
                .addIdentifier(ZIP)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setTextHint("Zip Code")
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object object) {
                        locationValue = "";
                        zipValue = (String) object;
                    }
                }).build();
        formBuilder.getFormElementSpinner()
                .addTitle("Distance")
                .addIdentifier(RADIUS)
                .setSpinnerOptions(distances)
                .setTextHint("Select Distance")
                .setSelectedIndex(distances.indexOf("50 miles"))
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object object) {
                        distanceValue = (String) object;
                    }
                })
                .build();
        formBuilder.getFormElementActionButton()
                .setActionType(FormBuilder.ActionType.SUBMIT)
                .setTitle("Search")
                .setClickListener(new FormBuilder.FormBuilderActionButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stops here, with a dialog already shown, when the location input is
                        // incomplete or malformed.
                        if (!isLocationValidInput()) return;

                        Bundle bundle = new Bundle();
                        bundle.putString(KEYWORD, keywordValue);
                        bundle.putString(LOCATION, locationValue);
                        // For example "50 miles" becomes "50"; an empty distanceValue yields an
                        // empty radius.
                        bundle.putString(RADIUS, distanceValue.replace("miles", "").trim());
                        FragmentManager fm = getFragmentManager();
                        // An existing results fragment is found by tag and reused, and the new
                        // bundle is attached only when a fresh fragment is created here.
                        Fragment searchResultsListFragment = fm.findFragmentByTag("SearchResultsListFragment");
                        if (searchResultsListFragment == null) {
                            searchResultsListFragment = new SearchResultsListFragment();
                            searchResultsListFragment.setArguments(bundle);
                        }
                        FragmentTransaction ft = fm.beginTransaction();
                        // The fragment is added only once, and the back stack entry lets Back
                        // remove the results and return to the form.
                        if (!fm.getFragments().contains(searchResultsListFragment)) {
                            ft.add(R.id.searchContainer, searchResultsListFragment, "SearchResultsListFragment");
                            ft.addToBackStack("SearchResultsListFragment");
                        }
                        // This commit still goes through after the activity has saved its state,
                        // at the cost that the change may not survive a state restore.
                        ft.commitAllowingStateLoss();

                        CustomEvent event = new CustomEvent("Search");
                        // Prequalified is "true" when the stored user is not null by
                        // user.isNull(), otherwise "false".
                        event.putCustomAttribute("Prequalified", String.valueOf(!user.isNull()));
                        // Empty values are left out of the Answers event rather than sent as blank
                        // attributes.
                        if (keywordValue.length() > 0) event.putCustomAttribute("Keyword", keywordValue);
                        if (locationValue.length() > 0) event.putCustomAttribute("Location", locationValue);
                        if (distanceValue.length() > 0) event.putCustomAttribute("Distance", distanceValue);
                        Answers.getInstance().logCustom(event);
                        searchLogEvent();
                    }
                })
                .show();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Returns whether the form may be submitted and sets locationValue as a side effect. Zip wins:
     * "12345" gives location "12345", while "1234" shows the error dialog. With no zip, city
     * "Springfield" and a state give "Springfield, " plus the state. A city without a state, or a
     * state without a city, shows the dialog.
     */
    private boolean isLocationValidInput() {
        if (zipValue.length() == 5) {
            locationValue = zipValue;
            return true;
        } else if (zipValue.length() > 0) {
            showLocationInputErrorDialog();
            return false;
        } else if (cityValue.length() > 0 && stateValue.length() > 0) {
            locationValue = cityValue + ", " + stateValue;
            return true;
        } else if ((zipValue.length() == 0 && cityValue.length() == 0 && stateValue.length() > 0) || (cityValue.length() > 0 && stateValue.length() == 0)) {
            showLocationInputErrorDialog();
            return false;
        } else {
            // All three fields are empty, so the search goes ahead with the empty locationValue
            // that the listeners left behind.
            return true;
        }
    }

    /**
     * Shows a cancelable dialog built from info_dialog_layout that explains the two accepted
     * location forms; its Ok button only dismisses it.
     */
    private void showLocationInputErrorDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.info_dialog_layout, null);
        TextView dialogTitleTextView = popupView.findViewById(R.id.dialogTitleTextView);
        TextView dialogMessageTextView = popupView.findViewById(R.id.dialogMessageTextView);
        dialogBuilder.setView(popupView);

        dialogTitleTextView.setText("Location Input Error");
        dialogMessageTextView.setText("Please provide either \n1) 5 digit zip code or \n2) a city and a state");

        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // The positive button is recolored in the show listener, because AlertDialog creates its
        // buttons only once the dialog is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(ContextCompat.getColor(activity, R.color.tdjColorLightBlue));
            }
        });
        alertDialog.show();
    }

    /**
     * Logs a Firebase Analytics search event that carries the same keyword, location and distance
     * as the Answers event, plus a first-search flag and an identity.
     */
    private void searchLogEvent() {
        SharedPreferences preferences = TDJ.getContext().getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        // The first-search flag defaults to true, so it is true only until the first search on
        // this install writes false below.
        boolean initialJobSearch = preferences.getBoolean(getString(R.string.firstSearch), true);
        String adId = preferences.getString(getString(R.string.advertId), "");

        // The flag is read before being cleared, so the event still reports true for the search
        // that clears it.
        if (initialJobSearch) preferences.edit().putBoolean(getString(R.string.firstSearch), false).apply();

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.fbKeywords), keywordValue);
        bundle.putString(getString(R.string.fbLocation), locationValue);
        bundle.putString(getString(R.string.fbDistance), distanceValue);
        bundle.putBoolean(getString(R.string.fbInitialJobSearch), initialJobSearch);
        // When user.isNull() is true the stored advertising id is sent, otherwise the user's
        // numeric id, never both.
        if (user.isNull()) bundle.putString(getString(R.string.fbAdId), adId);
        else bundle.putInt(getString(R.string.fbUserId), user.getId());
        FirebaseAnalytics.getInstance(TDJ.getContext()).logEvent(getString(R.string.fbJobSearch), bundle);
    }

    /**
     * Inflates the terms, point-of-collection and California-residents buttons. Each one logs an
     * Answers event tagged with this view and passes its URL string resource to
     * TDJ.navigateToCustomTab.
     */
    protected ViewGroup getTermsCollectionsCaliforniaNoticesLayout(LayoutInflater layoutInflater) {
        ViewGroup group = (ViewGroup) layoutInflater.inflate(R.layout.terms_collection_california_notice_layout, null);

        group.findViewById(R.id.termsFragmentButton).setOnClickListener(view -> {
            Answers.getInstance().logCustom(new CustomEvent("Terms Clicked").putCustomAttribute("View", "Search Fragment"));
            TDJ.navigateToCustomTab(activity, getString(R.string.termsUrl));
        });
        group.findViewById(R.id.pointOfCollectionButton).setOnClickListener(view -> {
            Answers.getInstance().logCustom(new CustomEvent("Point of Collection Notice Clicked").putCustomAttribute("View", "Search Fragment"));
            TDJ.navigateToCustomTab(activity, getString(R.string.pointOfCollectionNoticeUrl));
        });
        group.findViewById(R.id.californiaResidentNoticeButton).setOnClickListener(view -> {
            Answers.getInstance().logCustom(new CustomEvent("California Residents Clicked").putCustomAttribute("View", "Search Fragment"));
            TDJ.navigateToCustomTab(activity, getString(R.string.californiaResidentsUrl));
        });
        return group;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
