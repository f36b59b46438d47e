/*
 * Shows one job posting and lets the user call the recruiter, open the company's details and
 * website, or apply. onCreate picks one of two data-binding layouts by Android version, loads the
 * job from the view model's database (falling back to history) and its company, and fetches the
 * company over the network when it is not stored locally. Applying runs applyClickedHandler, then
 * either the profile screen or the terms dialog, then sendApplication, whose request callback
 * marks the job applied and finishes with its id. sendApplication first resends a failed profile
 * update, tracked by a flag in the "TDJInfo" preferences that the update callbacks set and clear.
 * Calling checks CALL_PHONE, and the permission callback runs startDialer again.
 */
package com.mirivex.truckdrivingjobs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.truckdrivingjobs.classes.ApplicationRequestTask;
import com.mirivex.truckdrivingjobs.classes.CompanyRequestTask;
import com.mirivex.truckdrivingjobs.classes.LollipopFixedWebView;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.classes.UserProfileRequestTask;
import com.mirivex.truckdrivingjobs.databinding.JobProfileActivityBinding;
import com.mirivex.truckdrivingjobs.databinding.JobProfileActivityLollipopBinding;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

public class JobProfileActivity extends AppCompatActivity
        implements ApplicationRequestTask.ApplicationRequest, CompanyRequestTask.CompanyRequest, UserProfileRequestTask
        .UserProfileRequestTaskInterface {

    /**
     * Set in onCreate and reloaded in onResume; the dialog, dialer callback and application
     * request read it, so it stays null when the intent carried no extras.
     */
    private Job job;
    /**
     * An empty Company when the job has no company id, replaced by the network result in
     * companyRequestResponse.
     */
    private Company company;
    /**
     * Created in onCreate only when extras exist, but onResume always creates it, so it is set
     * before any click handler runs.
     */
    private TDJViewModel tdjViewModel;
    /**
     * Advertising id read from preferences with "" as default, sent to analytics in place of a
     * user id for unregistered users.
     */
    private String advertId;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Exactly one of the two bindings is non-null, chosen by the same API 21/22 check that every
     * later use repeats.
     */
    private JobProfileActivityBinding binding;
    private JobProfileActivityLollipopBinding lollipopBinding;
    /**
     * Read from the intent extra, false when absent; it only changes analytics labels.
     */
    private Boolean nonPrequalified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 21 and 22 get a separate layout built on LollipopFixedWebView and the
        // lollipopWebViewData adapters below.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            lollipopBinding = DataBindingUtil.setContentView(this, R.layout.job_profile_activity_lollipop);
            // Handlers let the layout call public methods such as applyClickedHandler and
            // startDialer.
            lollipopBinding.setHandlers(this);
        } else {
            binding = DataBindingUtil.setContentView(this, R.layout.job_profile_activity);
            binding.setHandlers(this);
        }

        Bundle passedJobData = getIntent().getExtras();

        if (passedJobData != null) {
            final String jobId = passedJobData.getString("jobId");
            nonPrequalified = passedJobData.getBoolean("nonPrequalified");
            tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
                    .create(TDJViewModel.class);
            // Looks in current jobs first, then history; absence is signalled by isNull() on the
            // returned object, not by null.
            job = tdjViewModel.db.getJobById(jobId);
            if (job.isNull()) job = tdjViewModel.db.getJobByIdFromHistory(jobId);
            // The company id is stored as a string and parsed here, so a non-numeric id throws
            // NumberFormatException.
            company = job.companyId != null ? tdjViewModel.db.getCompany(Integer.parseInt(job.companyId)) : new
                    Company();
            // No cached company: fetch it asynchronously, and companyRequestResponse stores it and
            // rebinds the layout.
            if (company.isNull()) {
                CompanyRequestTask task = new CompanyRequestTask(job.companyId);
                task.addListener(this);
                task.execute(getString(R.string.company_request_url));
            }
            // Prefixing the style block before binding lets the description HTML use the bundled
            // fonts once the WebView loads it with the asset base URL.
            job.description = getStyleString() + job.description;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                lollipopBinding.setJob(job);
                lollipopBinding.setCompany(company);
            } else {
                binding.setJob(job);
                binding.setCompany(company);
            }
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // advertId is read whether or not the intent had extras.
        SharedPreferences tdjInfo = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        advertId = tdjInfo.getString(getString(R.string.advertId), "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads job and company from the database so later handlers see current data, for
        // example an applied flag set elsewhere; the bindings are not updated and the reloaded
        // description has no style prefix.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
                .create(TDJViewModel.class);
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("jobId") != null) {
            final String jobId = getIntent().getExtras().getString("jobId");
            job = tdjViewModel.db.getJobById(jobId);
            if (job.isNull()) job = tdjViewModel.db.getJobByIdFromHistory(jobId);
            company = job.companyId != null ? tdjViewModel.db.getCompany(Integer.parseInt(job.companyId)) : new
                    Company();
        }
    }

    /**
     * Back first closes the company-info modal if it is showing; only otherwise does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        // If the modal view is absent from the current layout, the resulting exception is
        // swallowed and normal back handling runs.
        try {
            FrameLayout compInfoModal = findViewById(R.id.companyInfoFrameLayoutModal);
            if (compInfoModal.getVisibility() == View.VISIBLE) {
                compInfoModal.setVisibility(View.GONE);
                return;
            }
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    /**
     * Data binding calls this static adapter for the attribute on API 21/22 layouts.
     */
    @BindingAdapter("lollipopWebViewData:baseUrl")
    public static void setLollipopWebViewWithBaseUrl(LollipopFixedWebView view, String
            html) {
        // The asset base URL lets relative paths in the style block, such as
        // 'fonts/Prompt-Regular.ttf', resolve to files bundled in the app's assets.
        String baseUrl = "file:///android_asset/";
        String mimeType = "text/html";
        String encoding = "charset=UTF-8";

        view.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null);
    }

    /**
     * Same loading as the Lollipop adapter, for the plain WebView in the default layout.
     */
    @BindingAdapter("webViewData:baseUrl")
    public static void setWebViewWithBaseUrl(WebView view, String html) {
        String baseUrl = "file:///android_asset/";
        String mimeType = "text/html";
        String encoding = "charset=UTF-8";

        view.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null);
    }

    /**
     * Uses loadData with no base URL, so the relative font paths have no asset base to resolve
     * against.
     */
    @BindingAdapter("lollipopWebViewData:html")
    public static void setWebViewWithLoadData(LollipopFixedWebView view, String html) {
        view.loadData(html, "text/html; charset=UTF-8", null);
    }

    /**
     * Success callback of ApplicationRequestTask: marks the job applied locally, then returns
     * RESULT_OK with the job id to the starting activity and closes.
     */
    @Override
    public void applicationRequestResponse(String response, Job job) {
        tdjViewModel.db.updateJobToApplied(job.id);
        Toast.makeText(this, "Application Received", Toast.LENGTH_SHORT).show();

        Intent data = new Intent();
        data.putExtra("jobId", job.id);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The screen stays open after a failure, so the user can apply again; the task's failure
     * details go to analytics.
     */
    @Override
    public void applicationRequestFailed(Bundle failedResponseWithParameters) {
        Toast.makeText(this, "Application submission failed. Please try again later.", Toast.LENGTH_SHORT).show();
        FirebaseAnalytics.getInstance(this).logEvent("applicaton_request_failed", failedResponseWithParameters);
    }

    /**
     * Caches the fetched company so the next opening finds it locally, then shows it in whichever
     * binding is active.
     */
    @Override
    public void companyRequestResponse(Company responseCompany) {
        TDJViewModel tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
                .create(TDJViewModel.class);
        tdjViewModel.db.addCompany(responseCompany);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            lollipopBinding.setCompany(responseCompany);
        } else {
            binding.setCompany(responseCompany);
        }
        company = responseCompany;
    }

    /**
     * Opening and closing the modal only toggle visibility; onBackPressed also closes it.
     */
    public void companyInfoClicked() {
        FrameLayout compInfoModal = findViewById(R.id.companyInfoFrameLayoutModal);
        compInfoModal.setVisibility(View.VISIBLE);
    }

    public void companyInfoClosedClicked() {
        FrameLayout compInfoModal = findViewById(R.id.companyInfoFrameLayoutModal);
        compInfoModal.setVisibility(View.GONE);
    }

    /**
     * When permission is missing, checkPermissionsCallPhone asks for it and nothing more happens
     * here; onRequestPermissionsResult calls this method again once granted.
     */
    public void startDialer(Job job) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + job.phone));
        boolean hasPermission = checkPermissionsCallPhone();
        if (hasPermission) {
            User user = tdjViewModel.db.getUser();
            Bundle callClickedBundle = new Bundle();
            callClickedBundle.putString(getString(R.string.fbCompany), job.companyName);
            callClickedBundle.putString(getString(R.string.fbJobId), job.id);
            // Registered users are logged by user id, others under the ad-id key with advertId.
            callClickedBundle.putString(getString(user.isNull() ? R.string.fbAdId : R.string.fbUserId), user.isNull() ?
                    advertId : user.getId().toString());
            callClickedBundle.putString(getString(R.string.fbJobPostType), getJobPostType(job));
            firebaseAnalytics.logEvent(getString(R.string.fbJobPostCallClick), callClickedBundle);
            // The Answers event labels the post type from nonPrequalified alone, while Firebase
            // uses getJobPostType, which also distinguishes history jobs.
            Answers.getInstance().logCustom(new CustomEvent("Call Clicked")
                    .putCustomAttribute("View", "Profile")
                    .putCustomAttribute("Registered User", String.valueOf(!user.isNull()))
                    .putCustomAttribute("Company", job.companyName)
                    .putCustomAttribute("Job Posting Type", nonPrequalified ? "Search" : "Prequalified")
                    .putCustomAttribute("Time", TDJ.timeOfDay()));
            // Catches the SecurityException ACTION_CALL throws if the permission is missing when
            // the call starts, logging the failure instead.
            try {
                startActivity(callIntent);
            } catch (SecurityException e) {
                firebaseAnalytics.logEvent("call_failed_permissions", callClickedBundle);
            }
        }
    }

    /**
     * Reached from the terms dialog's agree button or directly after the profile screen returns
     * OK.
     */
    public void sendApplication() {
        final User user = tdjViewModel.db.getUser();
        //If the user update is submitted, but wasn't successful, try again to resubmit the user first, and then skip to
        // the dialog on success.
        if (userUpdateDidFail(user, job)) return;
        // Logged post type here is always prequalified, whatever nonPrequalified says.
        Bundle applyBundle = new Bundle();
        applyBundle.putString(getString(R.string.fbCompany), job.companyName);
        applyBundle.putString(getString(R.string.fbJobId), job.id);
        applyBundle.putString(getString(R.string.fbUserId), user.getId().toString());
        applyBundle.putString(getString(R.string.fbJobPostType), getString(R.string.fbJobPostTypePrequalified));
        firebaseAnalytics.logEvent(getString(R.string.fbJobPostApplyClick), applyBundle);
        ApplicationRequestTask applicationRequestTask = new ApplicationRequestTask(user, job);
        applicationRequestTask.addListener(this);
        // The application is posted to the job's own apply link; the result arrives in
        // applicationRequestResponse or applicationRequestFailed.
        applicationRequestTask.execute(job.apiLinks.apply);

    }

    public void browseToCompanyWebsite(String companyUrl) {
        if (companyUrl.length() > 8) {
            Uri uri = Uri.parse(company.website);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Returns false and starts the permission request when CALL_PHONE is not granted; request code
     * 0 is what onRequestPermissionsResult matches.
     */
    public boolean checkPermissionsCallPhone() {
        boolean hasPermissions = true;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            hasPermissions = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    0);

        }
        return hasPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the call for the currently loaded job once the user grants the
                    // permission.
                    startDialer(job);
                }
            }
        }
    }

    /**
     * Without a stored user, the profile screen opens in application mode with request code 7,
     * handled in onActivityResult; a registered user goes straight to the terms dialog.
     */
    public void applyClickedHandler() {
        final User user = tdjViewModel.db.getUser();
        if (user.isNull()) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("application_config", 1);
            intent.putExtra("job_id", job.id);
            startActivityForResult(intent, 7);
        } else {
            showTermsAndConditionsDialog();
        }
    }

    /**
     * Returns true when a previous profile update failed and a resend has just been started,
     * telling sendApplication to stop; userUpdateSuccess then resumes the flow.
     */
    private boolean userUpdateDidFail(User user, Job job) {
        SharedPreferences tdjInfo = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        final Boolean userUpdateSyncFailed = tdjInfo.getBoolean(getResources().getString(R.string
                .userUpdateSyncFailed), false);
        if (userUpdateSyncFailed) {
            UserProfileRequestTask userProfileRequestTask = new UserProfileRequestTask();
            userProfileRequestTask.addUserProfileUpdateListener(this);
            userProfileRequestTask.setUser(user);
            userProfileRequestTask.execute(getString(R.string.new_user_request_url));
            return true;
        }
        return false;
    }

    /**
     * Clears the failure flag so the next sendApplication skips the resend, then shows the terms
     * dialog again so the user confirms before applying.
     */
    @Override
    public void userUpdateSuccess() {
        SharedPreferences tdjInfo = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tdjInfo.edit();
        editor.putBoolean(getString(R.string.userUpdateSyncFailed), false);
        editor.apply();
        Bundle bundle = new Bundle();
        final User tdjUser = tdjViewModel.db.getUser();
        bundle.putInt(getString(R.string.fbUserId), tdjUser.getId());
        firebaseAnalytics.logEvent(getString(R.string.fbUserProfileUpdate), bundle);
        showTermsAndConditionsDialog();
    }

    /**
     * Setting the flag makes the next sendApplication resend the profile before applying.
     */
    @Override
    public void userUpdateFail(Bundle
                                       failedResponseWithParameters) {
        SharedPreferences tdjInfo = getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tdjInfo.edit();
        editor.putBoolean(getString(R.string.userUpdateSyncFailed), true);
        editor.apply();
        Toast.makeText(this, "Unable to submit application. Check network settings or try again later.", Toast
                .LENGTH_SHORT).show();
        FirebaseAnalytics.getInstance(this).logEvent("user_update_fail", failedResponseWithParameters);
    }

    /**
     * A returned profile (request 7, OK) submits the application at once without showing the terms
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK) {
            sendApplication();
        }
    }

    /**
     * Example: nonPrequalified true gives the search type; otherwise a job missing from current
     * jobs (found only in history) gives the history type, and a current job gives prequalified.
     */
    private String getJobPostType(Job job) {
        return nonPrequalified ?
                getString(R.string.fbJobPostTypeSearch) :
                tdjViewModel.db.getJobById(job.id).isNull() ?
                        getString(R.string.fbJobPostTypeHistory) :
                        getString(R.string.fbJobPostTypePrequalified);
    }

    /**
     * Builds the message from five space-separated pieces: resource text, a clickable terms link,
     * resource text, the company name in red, and closing resource text.
     */
    private void showTermsAndConditionsDialog() {
        SpannableStringBuilder dialogSpanMessageBuilder = new SpannableStringBuilder();
        CharSequence messagePartOneText = getString(R.string.termsAndConditionsDialogTextPart1);
        SpannableString messagePartOneSpannable = new SpannableString(messagePartOneText);

        messagePartOneSpannable.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(),
                                R.color.colorPrimary, null)), 0, messagePartOneText.length(),
                Spanned.SPAN_INTERMEDIATE);
        dialogSpanMessageBuilder.append(messagePartOneSpannable);
        dialogSpanMessageBuilder.append(" ");

        CharSequence messagePartTwoTextA = "Terms & Conditions and Privacy Policy";

        SpannableString messagePartTwoSpannableA = new SpannableString(messagePartTwoTextA);

        // Tapping the link opens the terms URL in a custom tab; it only receives taps because
        // LinkMovementMethod is set on the TextView below.
        messagePartTwoSpannableA.setSpan(new ClickableSpan() {
                                             @Override
                                             public void onClick(View view) {
                                                 TDJ.navigateToCustomTab(JobProfileActivity.this,
                                                         getString(R.string.termsUrl));
                                             }
                                         }, 0,
                messagePartTwoTextA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messagePartTwoSpannableA.setSpan(new UnderlineSpan(), 0, messagePartTwoTextA.length(),
                Spanned.SPAN_INTERMEDIATE);
        messagePartTwoSpannableA.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(),
                                R.color.colorPrimary, null)), 0, messagePartTwoTextA.length(),
                Spanned.SPAN_INTERMEDIATE);

        dialogSpanMessageBuilder.append(messagePartTwoSpannableA);

        CharSequence messagePartThreeText = getString(R.string.termsAndConditionsDialogTextPart2);
        SpannableString messagePartThreeSpannable = new SpannableString(messagePartThreeText);

        messagePartThreeSpannable.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(),
                                R.color.colorPrimary, null)), 0, messagePartThreeText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogSpanMessageBuilder.append(" ");
        dialogSpanMessageBuilder.append(messagePartThreeSpannable);

        CharSequence messagePartFourText = job.companyName;
        SpannableString messagePartFourSpannable = new SpannableString(messagePartFourText);

        messagePartFourSpannable.setSpan(new ForegroundColorSpan(
                        Color.RED), 0, messagePartFourText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialogSpanMessageBuilder.append(" ");
        dialogSpanMessageBuilder.append(messagePartFourSpannable);

        CharSequence messagePartFiveText = getString(R.string.termsAndConditionsDialogTextPart3);
        SpannableString messagePartFiveSpannable = new SpannableString(messagePartFiveText);

        messagePartFiveSpannable.setSpan(new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(),
                                R.color.colorPrimary, null)), 0, messagePartFiveText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialogSpanMessageBuilder.append(" ");
        dialogSpanMessageBuilder.append(messagePartFiveSpannable);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TDJAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog builder takes the view as its content.
        View alertLayout = inflater.inflate(R.layout.terms_and_conditions_dialog_layout, null);
        builder.setView(alertLayout);
        TextView dialogMessageTextView = alertLayout.findViewById(R.id.dialogMessageTextView);
        dialogMessageTextView.setText(dialogSpanMessageBuilder, TextView.BufferType.SPANNABLE);
        dialogMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Agreeing is the only way from this dialog to sendApplication; dismissing it abandons the
        // application.
        builder.setPositiveButton("I Agree", (dialogInterface, which) -> {
            sendApplication();
            dialogInterface.dismiss();
        });

        builder.show();
    }

    /**
     * CSS prepended to job descriptions; its font URLs are relative and rely on the asset base URL
     * used by the WebView adapters.
     */
    public String getStyleString() {
        return "<style> @font-face { \n \t font-family: 'Prompt-Regular'; \n \t src: url" +
                "('fonts/Prompt-Regular.ttf'); \n }\n" +
                "@font-face {\n \t font-family: 'Prompt-Light'; \n \t src: url('fonts/Prompt-Light.ttf'); \n }\n" +
                " body{ \n \tfont-family: 'Prompt-Regular'; \n \tpadding: 0px; margin: 0px; \n \tbackground:#ECEFF1; \n" +
                " }\n" +
                "strong { \tfont-family: 'Prompt-SemiBold'; \n \tcolor:#05497D\n}\n" +
                "</style>";
    }
}
