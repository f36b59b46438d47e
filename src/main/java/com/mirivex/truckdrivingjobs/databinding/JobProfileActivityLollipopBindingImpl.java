/*
 * mapBindings gathers 17 views: slot 16 is the company info frame, found by its id, and slots 0 to
 * 15 are the other bound views, with 0 as the root. The constructor caches slots 0 to 15, wires
 * click listeners that read the current variables at click time, then requests a first pass. Each
 * setter stores its value, notifies observers and marks the binding dirty. executeBindings clears
 * the flag and rewrites the company rows, texts, button visibility and web view from the current
 * company and job.
 */
package com.mirivex.truckdrivingjobs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mirivex.truckdrivingjobs.BR;
import com.mirivex.truckdrivingjobs.JobProfileActivity;
import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.classes.LollipopFixedWebView;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;

/**
 * The binding JobProfileActivity uses on API 21 and 22. The layout has the same slots as
 * job_profile_activity, and the same rules apply as in JobProfileActivityBindingImpl; every pass
 * rebinds all views.
 */
public class JobProfileActivityLollipopBindingImpl extends JobProfileActivityLollipopBinding {

    /**
     * Maps view ids to binding slots; only the company info frame is looked up by id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.companyInfoFrameLayoutModal, 16);
    }
    // slots 0 to 15 of the bindings array; 0 is the root
    private final View[] views = new View[16];
    /**
     * True from invalidateAll until the next executeBindings, read and written only under this
     * binding's lock.
     */
    private boolean dirty;

    public JobProfileActivityLollipopBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }

    private JobProfileActivityLollipopBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 16 becomes the company info frame field, slot 0 the content field.
        super(bindingComponent, root, 0, (FrameLayout) bindings[16], (CoordinatorLayout) bindings[0]);
        for (int i = 0; i < views.length; i++) {
            views[i] = (View) bindings[i];
            // Clears the binding tag mapBindings used to find the view, leaving the tag free for
            // other code.
            views[i].setTag(null);
        }
        setRootTag(root);
        // Listeners read mHandlers, mJob and mCompany when clicked, so they use the latest values;
        // a click before setHandlers does nothing.
        views[1].setOnClickListener(v -> { if (mHandlers != null) mHandlers.companyInfoClicked(); });
        views[4].setOnClickListener(v -> { if (mHandlers != null) mHandlers.startDialer(mJob); });
        views[5].setOnClickListener(v -> { if (mHandlers != null) mHandlers.applyClickedHandler(); });
        views[7].setOnClickListener(v -> { if (mHandlers != null) mHandlers.companyInfoClosedClicked(); });
        views[11].setOnClickListener(v -> { if (mHandlers != null) mHandlers.startDialer(mJob); });
        // Needs a company as well, since the website comes from it.
        views[13].setOnClickListener(v -> { if (mHandlers != null && mCompany != null) mHandlers.browseToCompanyWebsite(mCompany.website); });
        // Requests a first pass, so views show the empty state before any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown variable ids return false so the caller knows this layout has no such variable.
        if (BR.company == variableId) setCompany((Company) variable);
        else if (BR.job == variableId) setJob((Job) variable);
        else if (BR.handlers == variableId) setHandlers((JobProfileActivity) variable);
        else return false;
        return true;
    }

    @Override
    public void setCompany(@Nullable Company Company) {
        this.mCompany = Company;
        notifyPropertyChanged(BR.company);
        invalidateAll();
    }

    @Override
    public void setJob(@Nullable Job Job) {
        this.mJob = Job;
        notifyPropertyChanged(BR.job);
        invalidateAll();
    }

    @Override
    public void setHandlers(@Nullable JobProfileActivity Handlers) {
        this.mHandlers = Handlers;
        notifyPropertyChanged(BR.handlers);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the fields are read, so a setter running during the pass sets it again
        // and gets another pass.
        synchronized (this) {
            dirty = false;
        }
        Company company = mCompany;
        Job job = mJob;

        // A company row is hidden when its value is missing or holds the text "null".
        String phone = company == null ? null : company.phone;
        String website = company == null ? null : company.website;
        String headquarters = company == null ? null : company.headquarters;
        // For example, a phone of "null" hides row 10, while view 11 still gets that text.
        views[10].setVisibility(visibleUnlessNull(phone));
        TextViewBindingAdapter.setText((TextView) views[11], phone);
        views[12].setVisibility(visibleUnlessNull(website));
        TextViewBindingAdapter.setText((TextView) views[13], website);
        views[14].setVisibility(visibleUnlessNull(headquarters));
        TextViewBindingAdapter.setText((TextView) views[15], headquarters);
        Company.loadImage((ImageView) views[8], company == null ? null : company.getLogoUrl());
        TextViewBindingAdapter.setText((TextView) views[9], company == null ? null : company.name);

        // The dial button hides only for the text "null"; the apply button once the job is applied to.
        String jobPhone = job == null ? null : job.phone;
        TextViewBindingAdapter.setText((TextView) views[2], job == null ? null : job.companyName);
        TextViewBindingAdapter.setText((TextView) views[3], job == null ? null : job.headline);
        TextViewBindingAdapter.setText((TextView) views[4], jobPhone);
        // A null job phone leaves the button visible with no text, unlike the company rows.
        views[4].setVisibility("null".equals(jobPhone) ? View.GONE : View.VISIBLE);
        views[5].setVisibility(job != null && job.hasApplied() ? View.GONE : View.VISIBLE);
        JobProfileActivity.setLollipopWebViewWithBaseUrl((LollipopFixedWebView) views[6], job == null ? null : job.description);
    }

    /**
     * null and "null" give GONE; "" and any other text give VISIBLE.
     */
    private static int visibleUnlessNull(String value) {
        return value == null || value.equals("null") ? View.GONE : View.VISIBLE;
    }
}
