/*
 * Binds job listings to card views in a RecyclerView and runs the apply and call actions from each
 * card. Every card, apply and call tap first checks that the job still exists in the current or
 * history table of the view model's database. A tap may then show a confirmation dialog whose
 * checkbox stores a one-click preference in the "TDJInfo" shared preferences. Applying goes
 * through a terms dialog to sendApplication, which may first resync the user profile through
 * UserProfileRequestTask and then resume with the saved pending job; a successful
 * ApplicationRequestTask callback removes the card and marks the job applied. The context and
 * analytics fields are only set in onCreateViewHolder, so the action and request methods need a
 * view holder to exist first.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list adapter and also as the listener for the two background request tasks it
 * starts, so their results come back into the callback methods below.
 */
public class JobsListAdapter extends RecyclerView.Adapter<JobsViewHolder>
        implements ApplicationRequestTask.ApplicationRequest,
        UserProfileRequestTask.UserProfileRequestTaskInterface {
    /**
     * Used for strings, permission requests and custom-tab navigation, and fixed for the adapter's
     * whole life.
     */
    private AppCompatActivity activity;
    private List<Job> jobs;
    /**
     * Taken from the parent in onCreateViewHolder and null until the first view holder is created;
     * every dialog, preference and analytics call made through it depends on that.
     */
    private Context context;
    /**
     * Also set in onCreateViewHolder, so startDialer, sendApplication and userUpdateSuccess need
     * at least one created holder.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private ItemForRowSelectedListener jobsListAdapterListener;
    private ApplyNowClickedListener applyNowClickedListener;
    /**
     * Column count of the grid; setItemViewLayoutParams treats 2 as a two-column layout and any
     * other value as a single column.
     */
    private int span;
    /**
     * The job whose application waits on a profile resync; userUpdateDidFail sets it and
     * userUpdateSuccess sends it again.
     */
    private Job pendingJobApply;
    /**
     * Gives db access to current jobs, applied-job history and the stored user.
     */
    private TDJViewModel tdjViewModel;

    /**
     * Receives the job of a tapped card, but only after isJobValid has passed.
     */
    public abstract static class ItemForRowSelectedListener {
        public abstract void listItemSelected(Job job);
    }

    /**
     * Gets the first chance to handle an apply tap, and returning true consumes the tap, skipping
     * both dialogs and the request. When this listener is set, analytics also marks the list as
     * search results.
     */
    public abstract static class ApplyNowClickedListener {
        public abstract boolean applyNowClicked(Job job);
    }

    public JobsListAdapter(final AppCompatActivity activity) {
        this.activity = activity;
        jobs = new ArrayList<>();
        // Calling create() on the factory builds a fresh instance each time rather than one kept
        // by a ViewModelStore, so each adapter has its own view model.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                .create(TDJViewModel.class);
    }

    public void setItemForRowSelectedListener(ItemForRowSelectedListener listener) {
        jobsListAdapterListener = listener;
    }

    public void setApplyNowClickedListener(ApplyNowClickedListener applyNowClickedListener) {
        this.applyNowClickedListener = applyNowClickedListener;
    }

    @Override
    public JobsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so that dialogs, preferences and analytics can use it later, outside binding.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.job_card_view, parent, false);

        // Fetched each time a holder is created; getInstance returns the shared analytics
        // instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return new JobsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final JobsViewHolder holder, int position) {
        // Every listener below captures this job. They are all replaced on each bind, so a
        // recycled card never acts on its earlier job.
        final Job job = jobs.get(position);

        //Assign content to the newly created view holder
        holder.textViewCompanyName.setText(job.companyName);
        holder.textViewHeadline.setText(job.headline);
        holder.textViewLocation.setText(job.area);
        holder.textViewDescription.setText(job.descriptionSummary);
        holder.jobPostDate.setText(activity.getString(
                R.string.postedTimeStamp,
                job.getTimeSincePost()
        ));

        // The database returns an object whose isNull() marks a miss rather than returning null,
        // so the checks below call it directly.
        Job appliedJob = tdjViewModel.db.getJobByIdFromHistory(job.id);

        // A job counts as applied if its own flag says so or it has a history entry. The history
        // entry's apply time wins whenever one exists.
        if (job.hasApplied() || !appliedJob.isNull()) {
            holder.jobPostDate.setText(
                    activity.getString(
                            R.string.appliedTimeStamp,
                            (!appliedJob.isNull())
                                    ? appliedJob.getTimeSinceApply()
                                    : job.getTimeSinceApply())
            );
            holder.applyButton.setVisibility(View.INVISIBLE);
        } else {
            // A recycled card may have shown an applied job.
            holder.applyButton.setVisibility(View.VISIBLE);
        }

        // Set the margin of the card
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Margins depend on position and span, so they are set on every bind rather than once in
        // the layout.
        setItemViewLayoutParams(marginLayoutParams, position);

        //If there is no phone number, hide the call button
        holder.phoneCallButton.setVisibility((job.phone.equals("") || job.phone.equals("null"))
                ? View.INVISIBLE : View.VISIBLE);

        // Apply order is the validity check, then the optional listener, then the confirmation
        // dialog unless one-click apply is stored, then the terms dialog.
        holder.applyButton.setOnClickListener(v -> {
            // A job missing from both the current and history tables is ignored, so a stale card
            // does nothing when tapped.
            if (!isJobValid(job.id)) return;

            if ((applyNowClickedListener != null && applyNowClickedListener.applyNowClicked(job)))
                return;

            // Check if the user has accepted the stored pref for the apply prompt
            SharedPreferences sharedPrefs = context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
            String oneClickApplyPermissionKey = context.getString(R.string.oneClickApplyPermissionPrefsKey);
            // Defaults to false, so the confirmation dialog keeps showing until the user ticks its
            // checkbox.
            boolean permittedOneClickApply = sharedPrefs.getBoolean(oneClickApplyPermissionKey, false);

            if(!permittedOneClickApply){
                // Build the popup dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater dialogInflater = LayoutInflater.from(context);
                View dialogView = dialogInflater.inflate(R.layout.custom_dialog_layout, null);
                alertDialogBuilder.setView(dialogView);

                // Set the text within the dialog
                TextView dialogTitle = dialogView.findViewById(R.id.dialogTitleTextView);
                TextView dialogMessage  = dialogView.findViewById(R.id.dialogMessageTextView);
                CheckBox oneClickCallPermissionCheckBox = dialogView.findViewById(R.id.oneClickPermissionCheckBox);
                TextView oneClickPermissionQuestionTextView = dialogView.findViewById(R.id.oneClickPermissionQuestionTextView);

                dialogTitle.setText(job.companyName);
                dialogMessage.setText(activity.getString(R.string.sendApplicationToCompanyDialog,
                        job.companyName));
                // The preference is written as soon as the box toggles, before either button is
                // pressed. Ticking it and then cancelling still turns on one-click apply for later
                // taps.
                oneClickCallPermissionCheckBox.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            if (isChecked) {
                                editor.putBoolean(oneClickApplyPermissionKey, true);
                                editor.apply();
                            } else {
                                editor.putBoolean(oneClickApplyPermissionKey, false);
                                editor.apply();
                            }
                        }
                );

                oneClickPermissionQuestionTextView.setText(
                        activity.getResources().getString(R.string.oneClickCallPermissionQuestion));

                // Set the dialog buttons
                alertDialogBuilder.setPositiveButton("Apply Now", (dialog, which) -> {
                        dialog.dismiss();
                        // Confirming still goes through the terms dialog, and only that dialog's I
                        // Agree button sends the application.
                        showTermsAndConditionsDialog(job);
                    });

                alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

                final AlertDialog alert = alertDialogBuilder.create();
                // Button colors are set in the show listener because getButton only returns the
                // buttons once the dialog has been shown.
                alert.setOnShowListener(dialog -> {
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                            ContextCompat.getColor(context, R.color.tdjColorDarkBlue));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            ContextCompat.getColor(context, R.color.tdjColorDarkBlue));
                });
                alert.show();
            } else {
                showTermsAndConditionsDialog(job);
            }
        });

        //Set the listener for the entire CardView.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card taps reach the row listener only for jobs still found in the database. With
                // no listener set, the tap does nothing.
                if(!isJobValid(job.id)) return;

                if (jobsListAdapterListener != null) {
                    jobsListAdapterListener.listItemSelected(job);
                }
            }
        });


        holder.phoneCallButton.setOnClickListener(v -> {
            if(!isJobValid(job.id)) return;
            // Without CALL_PHONE, this starts a permission request and ends the tap, so the user
            // must tap again after granting to reach the dialog.
            if(!checkPermissionsCallPhone()) return;

            // Check if the user has accepted the stored pref for the call prompt
            SharedPreferences sharedPrefs = context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
            String oneClickCallPermissionKey = context.getString(R.string.oneClickCallPermissionPrefsKey);
            boolean permittedOneClickCall = sharedPrefs.getBoolean(oneClickCallPermissionKey, false);

            if(!permittedOneClickCall){
                // Build the popup dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater dialogInflater = LayoutInflater.from(context);
                View dialogView = dialogInflater.inflate(R.layout.custom_dialog_layout, null);
                alertDialogBuilder.setView(dialogView);

                // Set the text within the dialog
                TextView dialogTitle = dialogView.findViewById(R.id.dialogTitleTextView);
                TextView dialogMessage  = dialogView.findViewById(R.id.dialogMessageTextView);
                CheckBox oneClickCallPermissionCheckBox = dialogView.findViewById(R.id.oneClickPermissionCheckBox);
                TextView oneClickPermissionQuestionTextView = dialogView.findViewById(R.id.oneClickPermissionQuestionTextView);

                dialogTitle.setText(job.companyName);
                dialogMessage.setText(activity.getString(R.string.callRecruiterAtCompanyDialog, job.companyName));
                // As in the apply dialog, toggling writes the preference at once, whichever button
                // later closes the dialog.
                oneClickCallPermissionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    if (isChecked) {
                        editor.putBoolean(oneClickCallPermissionKey, true);
                        editor.apply();
                    } else {
                        editor.putBoolean(oneClickCallPermissionKey, false);
                        editor.apply();
                    }
                });

                oneClickPermissionQuestionTextView.setText(
                        activity.getResources().getString(R.string.oneClickCallPermissionQuestion));


                // Set the dialog buttons
                alertDialogBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDialer(job);
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Show the dialog
                final AlertDialog alert = alertDialogBuilder.create();
                alert.setOnShowListener(dialog -> {
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                            ContextCompat.getColor(context, R.color.tdjColorLightBlue));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            ContextCompat.getColor(context, R.color.tdjColorLightBlue));
                });
                alert.show();
            } else {
                // With one-click call stored, the call starts straight away with no prompt.
                startDialer(job);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void addAllJobs(List<Job> jobs) {
        // Insertion starts at the old count; for example, 10 existing jobs plus 5 new ones
        // notifies positions 10 to 14.
        int start = getItemCount();
        this.jobs.addAll(jobs);
        notifyItemRangeInserted(start, jobs.size());
    }

    /**
     * Will remove previous items, and set new items to be displayed
     *
     * @param jobs -  List of Job objects to be set in the view
     */
    public void setJobs(List<Job> jobs) {
        // The count is read before clearing so the removal notice covers every old row. For
        // example, replacing 8 jobs with 3 notifies removal of 0 to 7, then insertion of 0 to 2.
        int jobsListLength = getItemCount();
        this.jobs.clear();
        notifyItemRangeRemoved(0, jobsListLength);

        int jobsLength = jobs.size();
        this.jobs.addAll(jobs);
        notifyItemRangeInserted(0, jobsLength);
    }

    public void setSpan(int span){
        this.span = span;
    }

    /**
     * Sets the Margins for the List Items
     *
     * @param marginLayoutParams - The layout params of the specific list item view
     * @param position           - The position of the item in the list
     */
    public void setItemViewLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams, int position) {
        int top;
        // Uses the application context from TDJ rather than the field, so it works even before
        // onCreateViewHolder has set the field.
        Context context = TDJ.getContext();
        // scaledDensity converts dp to pixels and includes the font-scale setting; at a value of
        // 2.0 the 10dp bottom margin becomes 20 px.
        double pixelsPerDp = context.getResources().getDisplayMetrics().scaledDensity;
        // Only the first item gets a 5dp top gap. Every other item relies on the 10dp bottom
        // margin of the item above it.
        if (position == 0) {
            top = 5;
        } else {
            top = 0;
        }

        if(span==2){
            // In two columns, even positions sit in the left column and get a 5dp right margin,
            // while odd positions get a 5dp left margin.
            if (position % 2 == 0) {
                // Set left margin to 0 and right margin to 5dp
                marginLayoutParams
                    .setMargins(
                            0,
                            (int) (top * pixelsPerDp),
                            (int) (5 * pixelsPerDp),
                            (int) (10 * pixelsPerDp));
            } else {
                // Set left margin to 5dp and right side to zero
                marginLayoutParams
                    .setMargins(
                            (int) (5 * pixelsPerDp),
                            0,
                            (int) (top * pixelsPerDp),
                            (int) (10 * pixelsPerDp));
            }
        } else {
            // In a single column at scaledDensity 2.0, position 0 gets margins of 0, 10, 0 and 20
            // px, and later positions get 0, 0, 0 and 20 px.
            marginLayoutParams.setMargins(0, (int) (top * pixelsPerDp), 0,
                                          (int) (10 * pixelsPerDp));
        }
    }

    private void removeAppliedJobFromRecyclerView(Job job) {
        // indexOf and remove both match through Job.equals. The index is read before removing so
        // that the removal notice points at the right row.
        int index = this.jobs.indexOf(job);
        // A job no longer in the list, for example after the list was replaced, has nothing to
        // remove.
        if (index < 0) return;
        this.jobs.remove(job);
        notifyItemRemoved(index);
    }

    /**
     * Logs the call to Firebase and Answers before starting it, so the click is recorded even if
     * starting the call then fails.
     */
    final void startDialer(Job job) {
        // ACTION_CALL places the call directly rather than opening the dialer with the number
        // filled in, which is why CALL_PHONE is checked before reaching here.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + job.phone));

        User user = tdjViewModel.db.getUser();
        SharedPreferences sharedPrefs = activity.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        String advertId = sharedPrefs.getString(activity.getString(R.string.advertId), "");

        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.fbCompany), job.companyName);
        bundle.putString(context.getString(R.string.fbJobId), job.id);
        // Registered users are logged under the user id key with their id. Others are logged under
        // the ad id key with the stored advertising id, or an empty string if none is saved.
        bundle.putString(
                (user.isNull())
                        ? context.getString(R.string.fbAdId)
                        : context.getString(R.string.fbUserId),
                (!user.isNull())
                        ? user.getId().toString()
                        : advertId);
        bundle.putString(context.getString(R.string.fbJobPostType), getJobPostType(job));
        firebaseAnalytics.logEvent(context.getString(R.string.fbListingCallClick), bundle);

        // Log the call click in Answers
        Answers.getInstance().logCustom(
                new CustomEvent("Call Clicked")
                        .putCustomAttribute("View", "List")
                        .putCustomAttribute("Registered User", String.valueOf(!user.isNull()))
                        .putCustomAttribute("Company", job.companyName)
                        .putCustomAttribute("Job Posting Type",
                                (applyNowClickedListener == null)
                                        ? "Prequalified"
                                        : "Search")
                        .putCustomAttribute("Time", TDJ.timeOfDay())
        );

        // If the call permission is revoked between the check and this call, startActivity throws
        // SecurityException. The exception is caught and logged with the analytics bundle instead
        // of ending the app.
        try {
            context.startActivity(callIntent);
        } catch (SecurityException e) {
            bundle.putString("security_exception", e.getMessage());
            firebaseAnalytics.logEvent("security_exception", bundle);
        }
    }

    public void showTermsAndConditionsDialog(Job job) {
        // Show the popup from which terms are accepted
        SpannableStringBuilder spannableContent = new SpannableStringBuilder();
        String part1 = activity.getString(R.string.termsAndConditionsDialogTextPart1);
        SpannableString checkBoxTextPart1 = new SpannableString(part1);
        checkBoxTextPart1.setSpan(new ForegroundColorSpan(
                ResourcesCompat.getColor(activity.getResources(),
                        R.color.colorPrimary, null)), 0, part1.length(), Spanned.SPAN_INTERMEDIATE);
        spannableContent.append(checkBoxTextPart1);
        spannableContent.append(" ");
        SpannableString terms = new SpannableString("Terms & Conditions and Privacy Policy");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                TDJ.navigateToCustomTab(activity, activity.getString(R.string.termsUrl));
            }
        };
        // 37 is the length of the terms string above, so the link, underline and color cover the
        // whole phrase. Changing that text means changing these end positions to match.
        terms.setSpan(clickableSpan, 0, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setSpan(new UnderlineSpan(), 0, 37, Spanned.SPAN_INTERMEDIATE);
        terms.setSpan(new ForegroundColorSpan(
                ResourcesCompat.getColor(activity.getResources(),
                        R.color.colorPrimary, null)), 0, 37, Spanned.SPAN_INTERMEDIATE);
        spannableContent.append(terms);
        String part2 = activity.getString(R.string.termsAndConditionsDialogTextPart2);
        SpannableString checkBoxTextPart2 = new SpannableString(part2);
        checkBoxTextPart2.setSpan(new ForegroundColorSpan(
                ResourcesCompat.getColor(activity.getResources(),
                        R.color.colorPrimary, null)), 0, part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableContent.append(" ");
        spannableContent.append(checkBoxTextPart2);
        //set company name color
        String nameStr = job.companyName;
        SpannableString name = new SpannableString(nameStr);
        name.setSpan(new ForegroundColorSpan(Color.RED), 0, job.companyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableContent.append(" ");
        spannableContent.append(name);
        //last part
        String part3 = activity.getString(R.string.termsAndConditionsDialogTextPart3);
        SpannableString checkBoxTextPart3 = new SpannableString(part3);
        checkBoxTextPart3.setSpan(new ForegroundColorSpan(
                ResourcesCompat.getColor(activity.getResources(),
                        R.color.colorPrimary, null)), 0, part3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableContent.append(" ");
        spannableContent.append(checkBoxTextPart3);

        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context, R.style.TDJAlertDialog);
        LayoutInflater dialogInflater = LayoutInflater.from(context);
        View dialogView = dialogInflater.inflate(R.layout.terms_and_conditions_dialog_layout, null);
        alertDialogBuilder.setView(dialogView);
        TextView message = dialogView.findViewById(R.id.dialogMessageTextView);
        message.setText(spannableContent, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod passes touches on to the ClickableSpan; without it the terms link
        // would not open.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Only this button sends the application. Closing the dialog any other way leaves the job
        // unapplied.
        alertDialogBuilder.setPositiveButton("I Agree", (dialogInterface, i) -> {
            sendApplication(job);
            dialogInterface.dismiss();
        });
        alertDialogBuilder.show();
    }

    public void sendApplication(Job job) {
        // The stored user may be a null object for an unregistered user, in which case the
        // analytics record an empty user id.
        User user = tdjViewModel.db.getUser();

        // Returns true if an earlier user profile sync failed; the profile sync is retried first
        if (userUpdateDidFail(user, job)) return;

        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.fbCompany), job.companyName);
        bundle.putString(context.getString(R.string.fbJobId), job.id);
        bundle.putString(context.getString(R.string.fbUserId),
                (user.isNull()) ? "" : user.getId().toString());
        bundle.putString(context.getString(R.string.fbJobPostType), getJobPostType(job));
        firebaseAnalytics.logEvent(context.getString(R.string.fbListingApplyClick), bundle);

        // The task posts to job.apiLinks.apply and reports back through applicationRequestResponse
        // or applicationRequestFailed.
        ApplicationRequestTask sendApplicationRequestTask = new ApplicationRequestTask(user, job);
        sendApplicationRequestTask.addListener(this);
        sendApplicationRequestTask.execute(job.apiLinks.apply);
    }

    @Override
    public void applicationRequestResponse(String response, Job job) {
        // The card is removed from the list and then the database marks the job applied, both
        // using the job handed back by the task.
        removeAppliedJobFromRecyclerView(job);
        tdjViewModel.db.updateJobToApplied(job.id);

        User user = tdjViewModel.db.getUser();
        Answers.getInstance().logCustom(
                new CustomEvent("Apply Clicked")
                        .putCustomAttribute("View", "List")
                        .putCustomAttribute("Registered User", String.valueOf(!user.isNull()))
                        .putCustomAttribute("Company", job.companyName)
                        .putCustomAttribute("Job Posting Type",
                                (applyNowClickedListener == null)
                                        ? "Prequalified"
                                        : "Search")
                        .putCustomAttribute("Time", TDJ.timeOfDay()));

        Toast.makeText(
                TDJ.getContext(),
                "Application Received",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void applicationRequestFailed(Bundle fbBundle) {
        // The list and the database are left unchanged, so the card stays for another attempt.
        Toast.makeText(
                TDJ.getContext(),
                "Unable to submit application. Please try again later.",
                Toast.LENGTH_SHORT).show();

        Context appContext = TDJ.getContext();
        FirebaseAnalytics.getInstance(appContext)
                .logEvent("applicaton_request_failed", fbBundle);
    }

    private boolean userUpdateDidFail(User user, Job pendingJob) {
        // userUpdateFail writes this flag and userUpdateSuccess clears it. While it is set, every
        // application attempt triggers a profile resync first.
        final SharedPreferences pref = context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        if (pref.getBoolean(context.getResources().getString(R.string.userUpdateSyncFailed), false)) {
            // Only one pending job is held, so a second apply during a resync replaces the first.
            pendingJobApply = pendingJob;
            UserProfileRequestTask updateProfileTask = new UserProfileRequestTask();
            updateProfileTask.addUserProfileUpdateListener(this);
            updateProfileTask.setUser(user);
            updateProfileTask.execute(
                    TDJ.getContext().getString(R.string.new_user_request_url));
            return true;
        }

        return false;
    }

    @Override
    public void userUpdateSuccess() {
        // Clear the user update failed flag
        SharedPreferences pref =
                context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        // Clearing the flag before resending lets sendApplication pass userUpdateDidFail on this
        // second call, instead of starting another resync.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(context.getString(R.string.userUpdateSyncFailed), false);
        editor.apply();

        // Log user profile update success
        Bundle bundle = new Bundle();
        bundle.putInt(activity.getString(R.string.fbUserId),
                tdjViewModel.db.getUser().getId());
        firebaseAnalytics.logEvent(activity.getString(R.string.fbUserProfileUpdate),bundle);

        // Send the job application
        if (!pendingJobApply.isNull()) sendApplication(pendingJobApply);
    }

    @Override
    public void userUpdateFail(Bundle fbLogBundle) {
        // Set the user update failed flag to true
        SharedPreferences sharedPref =
                context.getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Setting the flag makes the next apply attempt resync the profile first. The pending job
        // is not retried on its own.
        editor.putBoolean(context.getString(R.string.userUpdateSyncFailed), true);
        editor.apply();

        Toast.makeText(
                TDJ.getContext(),
                "Unable to submit application. Check network settings or try again later.",
                Toast.LENGTH_SHORT).show();

        FirebaseAnalytics.getInstance(TDJ.getContext())
                .logEvent("user_update_fail", fbLogBundle);
    }

    public void notifyJobRemoved(String jobId) {
        // Acts only when the job is gone from the current table. It then removes the list entry
        // whose id matches the job's history record.
        Job storedJob = tdjViewModel.db.getJobById(jobId);

        // If the job no longer exists in database, then notify.
        if (storedJob.isNull()) {
            // Remove the list entry matching the job found in the History table.
            Job appliedJob = tdjViewModel.db.getJobByIdFromHistory(jobId);
            for (Job job : jobs) {
                if (appliedJob.id.equals(job.id)) {
                    removeAppliedJobFromRecyclerView(job);
                    break;
                }
            }
        }
    }

    /**
     * Returns true only if CALL_PHONE is already granted. Otherwise it asks for it with request
     * code 0 and returns false, leaving the result to the activity.
     */
    public boolean checkPermissionsCallPhone(){
        if (ContextCompat.checkSelfPermission(TDJ.getContext(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    0
            );
            return false;
        }
        return true;
    }

    private boolean isJobValid(String id){
        // A job counts as valid if it is in the current jobs table or, failing that, in the
        // history table.
        Job job = tdjViewModel.db.getJobById(id);
        job = job.isNull() ? tdjViewModel.db.getJobByIdFromHistory(id) : tdjViewModel.db.getJobById(id);
        return !job.isNull();
    }

    private String getJobPostType(Job job){
        // Returns Search when an apply listener is set. Otherwise it returns History if the job
        // has left the current table, and Prequalified if not.
        if(applyNowClickedListener!=null)
            return context.getString(R.string.fbJobPostTypeSearch);
        else
            return (tdjViewModel.db.getJobById(job.id).isNull())
                ? context.getString(R.string.fbJobPostTypeHistory)
                : context.getString(R.string.fbJobPostTypePrequalified);
    }
}
