/*
 * Builds a driver application form and keeps it in sync with the locally stored User, then sends
 * that user to the server. onCreate reads the form mode and an optional job id from the fragment
 * arguments and loads the user and job from tdjViewModel.db. onCreateView builds each form element
 * through FormBuilder, and each element's data listener writes edits straight back into the user
 * field. onResume pushes the stored user's values into those elements again, and onPause sends the
 * user to the server and saves it locally. The request-task callbacks record sync state in the
 * "TDJInfo" preferences, log analytics events and, after registration, finish the activity with a
 * result.
 */
package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.formbuilder.FormBuilder;
import com.mirivex.truckdrivingjobs.classes.MultiApplyRequestTask;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.classes.UserProfileRequestTask;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the listener for three kinds of request: profile update
 * (userUpdateSuccess/userUpdateFail), new-user creation (newUserTaskCompleted/newUserTaskFailed)
 * and multi-apply (requestSuccess/requestFailed).
 */
public class UserApplicationFragment extends Fragment implements UserProfileRequestTask.UserProfileRequestTaskInterface, UserProfileRequestTask.NewUserRequestTaskInterface, MultiApplyRequestTask.MultiApplyListener {

    public static final int APPLICATION_FORM_PROFILE = 0;
    public static final int APPLICATION_FORM_REGISTER = 1;
    public static final int APPLICATION_FORM_MULTIAPPLY = 2;

    /**
     * Argument key for the form mode; onCreate reads the same key through the literal
     * "application_config", so the two must stay equal.
     */
    public static final String APPLICATION_CONFIG = "application_config";

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Every data listener in onCreateView writes through this field rather than a captured local,
     * so after onResume or newUserTaskCompleted reassign it, later edits go into the newly loaded
     * object.
     */
    protected User user = new User();

    private Activity activity;

    /**
     * Set only when a "job_id" argument is present; when non-null, the register button shows the
     * company-specific terms dialog before submitting.
     */
    private Job job;
    private String jobId;

    private Context context;

    protected ViewGroup view;

    private String deviceType;

    private TDJViewModel tdjViewModel;

    private Boolean firstTimeSubmitClicked = true;
    private Boolean termsAndConditionsChecked = false;

    private FormBuilder formBuilder;

    /**
     * Starts as APPLICATION_FORM_PROFILE and is replaced in onCreate by a saved state value and
     * then by the argument value, if present; only APPLICATION_FORM_REGISTER changes what
     * onCreateView builds.
     */
    private int config = APPLICATION_FORM_PROFILE;

    /**
     * Stores the mode in the arguments Bundle under APPLICATION_CONFIG, so it is restored by
     * onCreate whenever the system recreates the fragment.
     */
    public static UserApplicationFragment newInstance(int config) {
        UserApplicationFragment fragment = new UserApplicationFragment();
        Bundle args = new Bundle();

        args.putInt(APPLICATION_CONFIG, config);

        fragment.setArguments(args);
        return fragment;
    }

    public UserApplicationFragment() {
        // Required empty public constructor
    }

    /**
     * Takes effect only until onCreate runs: if arguments exist, their value, or 0 when the key is
     * absent, replaces it there.
     */
    public void setConfig(int config) {
        this.config = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // Runs before the arguments check, so when both are present the argument value wins and
        // the saved value is discarded.
        if (savedInstanceState != null) {
            config = savedInstanceState.getInt("application_config");
        }

        if (getArguments() != null) {
            config = getArguments().getInt("application_config");
            jobId = getArguments().getString("job_id");
        }

        // Read here because setMargins, called from onCreateView and onConfigurationChanged, calls
        // equals on it and needs it non-null.
        deviceType = getResources().getString(R.string.device_type);

        context = getContext();

        // AndroidViewModelFactory.create constructs a fresh TDJViewModel on each call instead of
        // fetching one from a ViewModelStore; the fragment only uses its db field.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(TDJViewModel.class);

        // Replaces the default new User() from the field initializer; onCreateView relies on this
        // object for initial values and on isNull() to decide whether to show the terms agreement.
        user = tdjViewModel.db.getUser();

        // Without a job id the job stays null, which sends the register button straight to the
        // request without the terms dialog.
        if (jobId != null) {
            job = tdjViewModel.db.getJobById(jobId);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form-builder layout is inflated separately and added as a child, and FormBuilder is
        // given the outer group as its root, so elements can be found later by identifier and the
        // parentScrollView can be found in view.
        view = (ViewGroup) inflater.inflate(R.layout.user_application_fragment, container, false);
        View formBuilderFragmentView = inflater.inflate(R.layout.form_builder_fragment, container, false);

        view.addView(formBuilderFragmentView);

        setMargins();

        formBuilder = new FormBuilder(getContext(), inflater, view);

        // Each element is registered under a string-resource identifier; onResume looks elements
        // up by those same identifiers, so renaming one breaks the cast lookups there.
        formBuilder.getFormElementEditText()
                .addTitle("First Name")
                .setValue(user.getFirstName())
                .addIdentifier(getString(R.string.firstName))
                .setRequired(true)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setFirstName((String) data);
                    }
                })
                .build();

        formBuilder.getFormElementEditText()
                .addTitle("Last Name")
                .setValue(user.getLastName())
                .addIdentifier(getString(R.string.lastName))
                .setRequired(true)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setLastName((String) data);
                    }
                })
                .build();

        // The regex accepts exactly 5 or exactly 9 digits with nothing else, e.g. "12345" or
        // "123456789" pass while "12345-6789" or "1234" fail.
        formBuilder.getFormElementEditText()
                .addTitle("Zip Code")
                .setValue(user.getZip())
                .addIdentifier(getString(R.string.zip))
                .setRequired(true)
                .setRequireValidation(true)
                .setCustomValidationSequence("^\\d{5}$|^\\d{9}$")
                .setCustomValidationMessage("Zip code must be either in either 5 digit format or in full 9 digit format.")
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setZip((String) data);
                    }
                })
                .build();

        formBuilder.getFormElementEditText()
                .addTitle("Email")
                .setValue(user.getEmail())
                .addIdentifier(getString(R.string.email))
                .setRequired(true)
                .setRequireValidation(true)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setEmail((String) data);
                    }
                })
                .build();

        formBuilder.getFormElementEditText()
                .addTitle("Phone")
                .setValue(user.getPhone())
                .addIdentifier(getString(R.string.phone))
                .setRequired(true)
                .setRequireValidation(true)
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setPhone((String) data);
                    }
                })
                .build();

        // The labels are shown to the user while the parallel driverTypeIdentifierArray supplies
        // the identifiers, so both must keep the same length and order.
        String[]  driverTypeOptions = {"Company Driver", "Owner Operator", "Student", "Prospective Student"};

        formBuilder.getFormElementRadioButtonGroup()
                .addTitle("Driver Type")
                .addGroupIdentifier(getString(R.string.driverType))
                .setValue(user.getDriverType())
                .addOptions(driverTypeOptions)
                .setRequired(true)
                .addIdentifiers(getResources().getStringArray(R.array.driverTypeIdentifierArray))
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setDriverType((String) data);
                    }
                })
                .build();

        String[] teamOrSoloOptions = {"Solo", "Team"};

        formBuilder.getFormElementRadioButtonGroup()
                .addTitle("Drive As")
                .addGroupIdentifier(getString(R.string.teamSolo))
                .setValue(user.getTeamSolo())
                .addOptions(teamOrSoloOptions)
                .setRequired(true)
                .addIdentifiers(getResources().getStringArray(R.array.teamSoloIdentifierArray))
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setTeamSolo((String) data);
                    }
                })
                .build();

        // Switch elements pass a Boolean to saveData, unlike the edit texts and radio groups,
        // which pass a String.
        formBuilder.getFormElementSwitch()
                .addTitle("Do you have a current Class A CDL License?")
                .addIdentifier(getString(R.string.driversLicenseClassA))
                .setValue(user.getDriversLicenseClassA())
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setDriversLicenseClassA((Boolean) data);
                    }
                })
                .build();

        // The spinner options come from the otrExperience resource array; the selected index below
        // is the position of the user's stored value in that list.
        ArrayList<String> otrExperience = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.otrExperience)));

        // Maps the stored value "1 Year" to "12–18 Months" and "25–30 Years" to "26–29 Years"
        // before the lookup below, so the spinner can match an option instead of falling back to
        // the first entry.
        if (!user.isNull()) {
            if (user.getYearsOtrExp().equals("1 Year")) {
                user.setYearsOtrExp("12–18 Months");
            }

            if (user.getYearsOtrExp().equals("25–30 Years")) {
                user.setYearsOtrExp("26–29 Years");
            }
        }

        // When the stored value is not in the list, index 0 is selected, e.g. an unmatched value
        // shows the first option of otrExperience.
        formBuilder.getFormElementSpinner()
                .addTitle("Years of truck driving experience")
                .addIdentifier(getString(R.string.drivingExperience))
                .setRequired(true)
                .setSelectedIndex((otrExperience.contains(user.getYearsOtrExp()))? otrExperience.indexOf(user.getYearsOtrExp()) : 0)
                .setSpinnerOptions(otrExperience)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setYearsOtrExp((String) data);
                    }
                })
                .build();

        formBuilder.getFormElementSwitch()
                .addTitle("Interested in Lease Purchase")
                .addIdentifier(getString(R.string.leasePurchase))
                .setValue(user.getLeasePurchase())
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        user.setLeasePurchase((Boolean) data);
                    }
                })
                .build();

        // Like the radio groups, these labels pair by position with haulTypeIdentifierArray, and
        // the user's HaulType map supplies the initial checked states.
        String[] haulTypeOptions = {"Reefer", "Flatbed", "Tanker", "Van", "Stepdeck", "Heavy Haul", "Oversized"};

        formBuilder.getFormElementCheckBoxGroup()
                .addTitle("Haul Type")
                .addGroupIdentifier(getString(R.string.haulType))
                .setOptions(haulTypeOptions)
                .addIdentifiers(getResources().getStringArray(R.array.haulTypeIdentifierArray))
                .setValues(user.getHaulType().getHashMap())
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        // The group reports a map from identifier to checked state; each entry is
                        // applied one at a time via updateHaulTypeList(value, identifier), so
                        // unchecked boxes are passed through as false too.
                        HashMap<String, Boolean> haulTypeMap = (HashMap<String, Boolean>) data;

                        for (Map.Entry<String, Boolean> haulTypeHash : haulTypeMap.entrySet()) {
                            String haulTypeIdentifier = haulTypeHash.getKey();
                            Boolean haulTypeValue = haulTypeHash.getValue();

                            user.getHaulType().updateHaulTypeList(haulTypeValue, haulTypeIdentifier);
                        }
                    }
                })
                .setFormElementCallback(new FormBuilder.FormElementCallback<LinearLayout>() {
                    @Override
                    public void setFormElementCallback(LinearLayout checkBoxGroup) {
                        // On API 26 and above the loop exits on its first pass, so no child is
                        // touched; below that, each child is cast to CheckBox, so the group must
                        // contain only CheckBoxes.
                        for (int position = 0; position < checkBoxGroup.getChildCount(); position++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // The font is only set programmatically below API 26.
                                return;
                            }

                            CheckBox childCheckBox = (CheckBox) checkBoxGroup.getChildAt(position);

                            childCheckBox.setTypeface(ResourcesCompat.getFont(context, R.font.prompt_regular));
                        }
                    }
                })
                .build();

        // Same pattern as the haul type group, paired by position with endorsementIndentifierArray
        // and writing into the user's endorsement list.
        String[] endorsementOptions = {"Hazmat", "Tanker", "Double/Triple"};

        formBuilder.getFormElementCheckBoxGroup()
                .addTitle("Endorsement")
                .addGroupIdentifier(getString(R.string.endorsement))
                .setOptions(endorsementOptions)
                .addIdentifiers(getResources().getStringArray(R.array.endorsementIndentifierArray))
                .setValues(user.getEndorsement().getHashMap())
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        HashMap<String, Boolean> endorsementMap = (HashMap<String, Boolean>) data;

                        for (Map.Entry<String, Boolean> endorsementHash : endorsementMap.entrySet()) {
                            String endorsementIdentifier = endorsementHash.getKey();
                            Boolean endorsementValue = endorsementHash.getValue();

                            user.getEndorsement().updateEndorsementList(endorsementValue, endorsementIdentifier);
                        }
                    }
                })
                .setFormElementCallback(new FormBuilder.FormElementCallback<LinearLayout>() {
                    @Override
                    public void setFormElementCallback(LinearLayout checkBoxGroup) {
                        for (int position = 0; position < checkBoxGroup.getChildCount(); position++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // The font is only set programmatically below API 26.
                                return;
                            }

                            CheckBox childCheckBox = (CheckBox) checkBoxGroup.getChildAt(position);

                            childCheckBox.setTypeface(ResourcesCompat.getFont(context, R.font.prompt_regular));
                        }
                    }
                })
                .build();

        // Tickets are stored as an Integer, so its toString() is matched against the ticketsArray
        // strings; for example 2 becomes "2" and selects that entry's index, while a missing value
        // selects index 0.
        String[] ticketsArrayStrings = getResources().getStringArray(R.array.ticketsArray);
        ArrayList<String> ticketsList = new ArrayList<String>(Arrays.asList(ticketsArrayStrings));

        formBuilder.getFormElementSpinner()
                .addTitle("How many accidents/moving violations have you had in the last 3 years?")
                .addIdentifier(getString(R.string.tickets))
                .setSelectedIndex((ticketsList.contains(user.getTickets().toString()))? ticketsList.indexOf(user.getTickets().toString()) : 0)
                .setRequired(true)
                .setSpinnerOptions(ticketsList)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object data) {
                        // An empty selection is stored as -1; any other value is parsed as an
                        // integer, so every non-empty entry in ticketsArray must be numeric or
                        // parseInt throws.
                        if (data.equals("")) {
                            user.setTickets(-1);
                            return;
                        }

                        user.setTickets(Integer.parseInt((String) data));
                    }
                })
                .build();

        // The terms agreement view is only added when the stored user is empty, i.e. for someone
        // who has not yet registered.
        if (user.isNull()) {
            ViewGroup termsAgreementView = getTermsAgreementViewGroup(getLayoutInflater());

            formBuilder.getFormElementCustom()
                    .setCustomView(termsAgreementView)
                    .build();
        }

        // If the config setting is REGISTER, display a submit button to send the request right away.
        if (config == APPLICATION_FORM_REGISTER) {
            // Only the register mode gets a submit button; in other modes the hosting code can
            // check the form through areRequiredInputsValid.
            formBuilder.getFormElementActionButton()
                    .setActionType(FormBuilder.ActionType.SUBMIT)
                    .setTitle("Apply Now!")
                    .setClickListener(new FormBuilder.FormBuilderActionButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passing true here makes FormBuilder notify on the invalid fields,
                            // while areRequiredInputsValid passes false for the same check.
                            boolean requiredInputsValidNotify = formBuilder.areRequiredInputsValidNotify(true);

                            if (!requiredInputsValidNotify) {
                                animatedScrollToBottom();

                                Toast.makeText(context, "Please make sure you have agreed to the Terms and Conditions.", Toast.LENGTH_SHORT).show();

                                return;
                            }

                            // If a job was passed in, show the terms dialog before registering.
                            if (job != null) {
                                // The dialog builder comes back without buttons; the "I Agree"
                                // button added here is its only path to creating the user, so
                                // dismissing the dialog sends nothing.
                                AlertDialog.Builder builder = showTermsAndConditionsDialogBuilder();

                                // The request is built and started only inside this click handler,
                                // so the user object sent is the one in the field at the moment of
                                // agreeing.
                                builder.setPositiveButton("I Agree", (dialogInterface, which) -> {
                                    UserProfileRequestTask newUserRequestTask = new UserProfileRequestTask();
                                    newUserRequestTask.addNewUserCreatedListener(UserApplicationFragment.this);
                                    newUserRequestTask.setUser(user);
                                    newUserRequestTask.execute(getString(R.string.new_user_request_url));

                                    dialogInterface.dismiss();
                                });

                                builder.show();

                                return;
                            }

                            // With no job, registration starts at once; this fragment is the
                            // listener, so the result arrives in newUserTaskCompleted or
                            // newUserTaskFailed.
                            UserProfileRequestTask newUserRequestTask = new UserProfileRequestTask();

                            // Detect when a new user has been submitted.
                            newUserRequestTask.addNewUserCreatedListener(UserApplicationFragment.this);
                            newUserRequestTask.setUser(user);
                            newUserRequestTask.execute(getString(R.string.new_user_request_url));
                        }
                    })
                    .show();
        }

        return view;
    }

    /**
     * Reloads the stored user when one exists and writes each of its values back into the matching
     * form element, so changes saved elsewhere show up when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        // An empty stored user leaves the current field in place, keeping whatever has been typed
        // so far on an unregistered form.
        if (!tdjViewModel.db.getUser().isNull()) {
            user = tdjViewModel.db.getUser();
        }

        ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.firstName))).setValue(user.getFirstName());
        ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.lastName))).setValue(user.getLastName());

        // This fragment builds no address, city or state elements, so these lookups are
        // null-checked and skipped, unlike the other lookups, which are cast directly.
        if (formBuilder.getFormElementById(context.getString(R.string.address)) != null) {
            ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.address))).setValue(user.getStreetAddress());
        }

        if (formBuilder.getFormElementById(context.getString(R.string.city)) != null) {
            ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.city))).setValue(user.getCity());
        }

        if (formBuilder.getFormElementById(context.getString(R.string.state)) != null) {
            ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.state))).setValue(user.getState());
        }

        ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.zip))).setValue(user.getZip());
        ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.email))).setValue(user.getEmail());
        ((FormBuilder.FormElementEditText) formBuilder.getFormElementById(context.getString(R.string.phone))).setValue(user.getPhone());
        ((FormBuilder.FormElementRadioButtonGroup) formBuilder.getFormElementById(context.getString(R.string.driverType))).setValue(user.getDriverType());
        ((FormBuilder.FormElementRadioButtonGroup) formBuilder.getFormElementById(context.getString(R.string.teamSolo))).setValue(user.getTeamSolo());
        ((FormBuilder.FormElementSwitch) formBuilder.getFormElementById(context.getString(R.string.driversLicenseClassA))).setValue(user.getDriversLicenseClassA());

        // Repeats the onCreateView mapping of the two stored experience values so the spinner
        // index is found the same way on resume.
        ArrayList<String> otrExperience = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.otrExperience)));

        if (user.getYearsOtrExp().equals("1 Year")) {
            user.setYearsOtrExp("12–18 Months");
        }

        if (user.getYearsOtrExp().equals("25–30 Years")) {
            user.setYearsOtrExp("26–29 Years");
        }

        ((FormBuilder.FormElementSpinner) formBuilder.getFormElementById(context.getString(R.string.drivingExperience))).setSelectedIndex((otrExperience.contains(user.getYearsOtrExp()))? otrExperience.indexOf(user.getYearsOtrExp()) : 0);
        ((FormBuilder.FormElementSwitch) formBuilder.getFormElementById(context.getString(R.string.leasePurchase))).setValue(user.getLeasePurchase());

        ((FormBuilder.FormElementCheckBoxGroup) formBuilder.getFormElementById(context.getString(R.string.haulType))).setValues(user.getHaulType().getHashMap());
        ((FormBuilder.FormElementCheckBoxGroup) formBuilder.getFormElementById(context.getString(R.string.endorsement))).setValues(user.getEndorsement().getHashMap());

        // Same selection rule as in onCreateView: the ticket count's string form picks its index
        // in ticketsArray, or index 0 when absent.
        String[] ticketsArrayStrings = context.getResources().getStringArray(R.array.ticketsArray);
        ArrayList<String> ticketsList = new ArrayList<String>(Arrays.asList(ticketsArrayStrings));

        ((FormBuilder.FormElementSpinner) formBuilder.getFormElementById(context.getString(R.string.tickets))).setSelectedIndex((ticketsList.contains(user.getTickets().toString()))? ticketsList.indexOf(user.getTickets().toString()) : 0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A user id is the condition for syncing; without one nothing is sent or saved, so an
     * unregistered form is only submitted through the register button.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The server request and the local updateUser call both use the same user object, and the
        // request result is reported to userUpdateSuccess or userUpdateFail.
        if (user.getId() != null) {
            // Update the user profile on the server if applicable.
            UserProfileRequestTask userRequestTask = new UserProfileRequestTask();
            userRequestTask.setUser(user);
            userRequestTask.addUserProfileUpdateListener(this);
            userRequestTask.execute(context.getString(R.string.new_user_request_url));

            // Update the user profile on the local database.
            tdjViewModel.db.updateUser(user);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setMargins();
    }

    /**
     * Clears the userUpdateSyncFailed flag after a successful server update and logs a
     * profile-update event keyed by the stored user's id.
     */
    @Override
    public void userUpdateSuccess() {
        // The callback can arrive after the fragment is detached, and the context and resources
        // used below would not be usable then.
        if (!isAdded()) {
            // Don't continue - fragment not attached to activity.
            return;
        }

        SharedPreferences tokenPref = context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenPref.edit();
        editor.putBoolean(context.getString(R.string.userUpdateSyncFailed), false);
        editor.apply();

        // Log the profile update in Firebase analytics.
        Bundle bundle = new Bundle();

        // The id comes from the database copy of the user, not the field, and is stored as a
        // string.
        bundle.putString(context.getString(R.string.fbUserId), tdjViewModel.db.getUser().getId().toString());
        firebaseAnalytics.logEvent(context.getString(R.string.fbUserProfileUpdate), bundle);
    }

    /**
     * Sets userUpdateSyncFailed to true in the same "TDJInfo" preferences, so other code reading
     * that flag can see the last update did not reach the server.
     */
    @Override
    public void userUpdateFail(Bundle bundle) {
        if (!isAdded()) {
            // Don't continue - fragment not attached to activity.
            return;
        }

        SharedPreferences tokenPref = context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenPref.edit();
        editor.putBoolean(context.getString(R.string.userUpdateSyncFailed), true);
        editor.apply();

        // The bundle from the task is forwarded unchanged as the parameters of a
        // "user_update_fail" event.
        FirebaseAnalytics.getInstance(activity).logEvent("user_update_fail", bundle);
    }

    /**
     * Runs after the new-user request succeeds: shows a toast, clears the sync-failed flag, logs
     * sign-up events and closes the activity with RESULT_OK.
     */
    @Override
    public void newUserTaskCompleted() {

        Toast.makeText(activity, "Registration Successful", Toast.LENGTH_SHORT).show();

        SharedPreferences tokenPref = activity.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenPref.edit();
        editor.putBoolean(context.getString(R.string.userUpdateSyncFailed), false);
        editor.apply();

        Answers.getInstance().logSignUp(new SignUpEvent());

        // The user is reloaded from the database because the id logged below comes from that
        // stored copy, not from the form's object.
        user = tdjViewModel.db.getUser();

        // Track the user id in Firebase analytics.
        Bundle bundle = new Bundle();

        bundle.putString(context.getString(R.string.fbUserId), user.getId().toString());
        firebaseAnalytics.logEvent(context.getString(R.string.fbUserProfileCreate), bundle);

        // The result is set before finish so the activity that started this screen receives
        // RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Any creation failure closes the activity with RESULT_CANCELED; the bundle with failure
     * details is ignored.
     */
    @Override
    public void newUserTaskFailed(Bundle bundle) {
        // If user creation fails, finish with a cancelled result.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Builds the inline terms notice for unregistered users: gray text around an underlined,
     * clickable "Terms & Conditions and Privacy Policy" phrase, followed by a button that opens
     * the same terms URL.
     */
    protected ViewGroup getTermsAgreementViewGroup(LayoutInflater inflater) {
        // The layout is inflated with no parent because FormBuilder's custom element later adds
        // this view to the form.
        ViewGroup customView = (ViewGroup) inflater.inflate(R.layout.user_application_terms_dialog_layout, null);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String string = this.activity.getString(R.string.termsAndConditionsDialogTextPart1);

        SpannableString spannableString = new SpannableString(string);

        // Each span covers the whole of its own SpannableString, running from 0 to its length, so
        // the styling stays with that piece once appended to the builder.
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.tdjColorMiddleGray, null)), 0, string.length(), Spannable.SPAN_INTERMEDIATE);

        stringBuilder.append(spannableString);
        stringBuilder.append(" ");

        String termsAndConditions = "Terms & Conditions and Privacy Policy";

        spannableString = new SpannableString(termsAndConditions);

        spannableString.setSpan(new UnderlineSpan(), 0, termsAndConditions.length(), Spannable.SPAN_INTERMEDIATE);
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimary, null)), 0, termsAndConditions.length(), Spannable.SPAN_INTERMEDIATE);
        // The clickable span opens the terms URL through TDJ.navigateToCustomTab, using the
        // fragment's activity as the context.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TDJ.navigateToCustomTab(UserApplicationFragment.this.activity, UserApplicationFragment.this.activity.getString(R.string.termsUrl));
            }
        }, 0, termsAndConditions.length(), Spannable.SPAN_INTERMEDIATE);

        stringBuilder.append(spannableString);

        string = this.activity.getString(R.string.termsAndConditionsDialogTextPart2);

        spannableString = new SpannableString(string);

        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.tdjColorMiddleGray, null)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The final text reads part 1, a space, the link phrase, a comma and space, part 2, a
        // space, then the alternate part 3.
        stringBuilder.append(", ");
        stringBuilder.append(spannableString);

        string = this.activity.getString(R.string.termsAndConditionsDialogTextPart3Alt);

        spannableString = new SpannableString(string);

        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.tdjColorMiddleGray, null)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ");
        stringBuilder.append(spannableString);

        TextView termsAndConditionsDialogTextView = customView.findViewById(R.id.termsAndConditionsTextView);

        termsAndConditionsDialogTextView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what passes touches to the ClickableSpan; without it the link
        // phrase would be styled but not respond to taps.
        termsAndConditionsDialogTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button termsButton = customView.findViewById(R.id.termsFragmentButton);

        termsButton.setOnClickListener(view -> TDJ.navigateToCustomTab(this.activity, this.activity.getString(R.string.termsUrl)));

        return customView;
    }

    /**
     * Called when a multi-apply request succeeds: hides the progress bar, shows a confirmation
     * dialog and logs a multi-carrier analytics event.
     */
    @Override
    public void requestSuccess(String result) {
        // Remove the progress bar.
        view.findViewById(R.id.multiapplyProgressBar).setVisibility(View.GONE);

        // Create an alert dialog to let the user know that their application has been received.
        AlertDialog.Builder applicationReceivedDialogBuilder = new AlertDialog.Builder(context);
        // Reuses the shared custom dialog layout, so the one-click permission checkbox and
        // question it contains are hidden below.
        View applicationReceivedDialogViewGroup = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
        TextView dialogTitleTextView = applicationReceivedDialogViewGroup.findViewById(R.id.dialogTitleTextView);
        TextView dialogMessageTextView = applicationReceivedDialogViewGroup.findViewById(R.id.dialogMessageTextView);
        CheckBox oneClickPermissionCheckBox = applicationReceivedDialogViewGroup.findViewById(R.id.oneClickPermissionCheckBox);
        TextView oneClickPermissionQuestionTextView = applicationReceivedDialogViewGroup.findViewById(R.id.oneClickPermissionQuestionTextView);

        dialogTitleTextView.setText("Thanks for applying!");
        dialogTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.tdjColorLightBlue));
        dialogMessageTextView.setText("Your application has been received.");

        // Hide the checkbox and question text.
        oneClickPermissionCheckBox.setVisibility(View.GONE);
        oneClickPermissionQuestionTextView.setVisibility(View.GONE);

        applicationReceivedDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        applicationReceivedDialogBuilder.setView(applicationReceivedDialogViewGroup);

        // Create the dialog and style the positive button when it is shown.
        AlertDialog alertDialog = applicationReceivedDialogBuilder.create();
        // The positive button only exists after the dialog is shown, so its color and text are set
        // in the show listener rather than on the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.tdjColorDarkBlue));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Ok");
            }
        });

        alertDialog.show();

        // Log the multi-carrier event in Firebase analytics.
        Bundle bundle = new Bundle();

        // Unlike the other analytics calls, the user id is stored as an int here, with the Integer
        // id unboxed.
        bundle.putInt(context.getString(R.string.fbUserId), user.getId());

        firebaseAnalytics.logEvent(context.getString(R.string.fbMultiCarrier), bundle);
    }

    @Override
    public void requestFailed(Bundle extras) {

    }

    private void setMargins() {
        if (!deviceType.equals("normal")) {
            if (deviceType.equals("large-xhdpi")) {

            }
        }
    }

    public interface UserApplicationInterface {
        void startUserProfileRequestTask();
    }

    /**
     * Lets hosting code check the form without the submit button; passes false where the submit
     * button passes true.
     */
    public boolean areRequiredInputsValid() {
        return formBuilder.areRequiredInputsValidNotify(false);
    }

    /**
     * Scrolls the outer ScrollView so the bottom of the form, where the terms agreement and submit
     * button sit, comes into view.
     */
    private void animatedScrollToBottom() {
        // Scroll to the bottom of the form.
        ScrollView scrollView = view.findViewById(R.id.parentScrollView);

        scrollView.fullScroll(View.FOCUS_DOWN);

        if (firstTimeSubmitClicked) {
            firstTimeSubmitClicked = false;
        }
    }

    /**
     * Builds the company-specific terms text and returns an AlertDialog.Builder that has not been
     * shown; the caller adds buttons and calls show. job must be non-null, since its companyName
     * is read directly.
     */
    public AlertDialog.Builder showTermsAndConditionsDialogBuilder() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String string = this.activity.getString(R.string.termsAndConditionsDialogTextPart1);

        SpannableString spannableString = new SpannableString(string);

        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimary, null)), 0, string.length(), Spannable.SPAN_INTERMEDIATE);

        stringBuilder.append(spannableString);
        stringBuilder.append(" ");

        String termsAndConditions = "Terms & Conditions and Privacy Policy";

        spannableString = new SpannableString(termsAndConditions);

        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        TDJ.navigateToCustomTab(UserApplicationFragment.this.activity, UserApplicationFragment.this.activity.getString(R.string.termsUrl));
                                    }
                                },
                0,
                termsAndConditions.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UnderlineSpan(), 0, termsAndConditions.length(), Spannable.SPAN_INTERMEDIATE);
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimary, null)), 0, termsAndConditions.length(), Spannable.SPAN_INTERMEDIATE);

        stringBuilder.append(spannableString);

        string = this.activity.getString(R.string.termsAndConditionsDialogTextPart2);

        spannableString = new SpannableString(string);

        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimary, null)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ");
        stringBuilder.append(spannableString);

        // The company name is placed between text parts 2 and 3 and colored red, while the
        // surrounding text uses the primary color, unlike the gray used by
        // getTermsAgreementViewGroup.
        string = this.job.companyName;

        spannableString = new SpannableString(string);

        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, this.job.companyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ");
        stringBuilder.append(spannableString);

        string = this.activity.getString(R.string.termsAndConditionsDialogTextPart3);

        spannableString = new SpannableString(string);

        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimary, null)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ");
        stringBuilder.append(spannableString);

        // The builder uses the TDJAlertDialog style and a custom view, with the spanned text set
        // on that view's dialogMessageTextView.
        AlertDialog.Builder termsAndConditionsDialogBuilder = new AlertDialog.Builder(context, R.style.TDJAlertDialog);
        View termsAndConditionsDialogViewGroup = LayoutInflater.from(context).inflate(R.layout.terms_and_conditions_dialog_layout, null);

        termsAndConditionsDialogBuilder.setView(termsAndConditionsDialogViewGroup);

        TextView termsAndConditionsDialogTextView = termsAndConditionsDialogViewGroup.findViewById(R.id.dialogMessageTextView);

        termsAndConditionsDialogTextView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // As in the inline notice, this movement method lets taps on the link phrase inside the
        // dialog reach its ClickableSpan.
        termsAndConditionsDialogTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return termsAndConditionsDialogBuilder;
    }
}
