/*
 * Binds a job profile screen to three model values, a Company, a Job and a JobProfileActivity that
 * handles clicks, by copying their fields into fifteen cached views. Each setter records a bit in
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under the
 * lock and refreshes only the view groups whose inputs changed. Six click listeners, each tagged
 * with a source id, route back into _internalCallbackOnClick. That method reads the current
 * handler and models when the click happens, so replacing the handler needs no view refresh.
 */
package com.mirivex.truckdrivingjobs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirivex.truckdrivingjobs.BR;
import com.mirivex.truckdrivingjobs.R;

/**
 * Implements the click callback interface so each listener built in the constructor can call back
 * into this binding with its own source id.
 */
public class JobProfileActivityBindingImpl extends JobProfileActivityBinding implements com.mirivex.truckdrivingjobs.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The frame layout is looked up by its view id and lands in slot 16 of the bindings array,
        // which the constructor hands to the superclass as companyInfoFrameLayoutModal.
        sViewsWithIds.put(R.id.companyInfoFrameLayoutModal, 16);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.LinearLayout mboundView12;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.LinearLayout mboundView14;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    private final android.widget.Button mboundView5;
    @NonNull
    private final android.webkit.WebView mboundView6;
    @NonNull
    private final android.widget.ImageButton mboundView7;
    @NonNull
    private final android.widget.ImageView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;
    // variables
    private long mDirtyFlags = -1L;
    // OnClickListener
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    /**
     * Reserves 17 slots for the views found under root: slot 0 is the root CoordinatorLayout,
     * slots 1 to 15 are the bound views and slot 16 is the frame from sViewsWithIds.
     */
    public JobProfileActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private JobProfileActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[16]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            );
        // Each bound view's tag is cleared once the view has been found, so the views carry no
        // leftover tag.
        this.content.setTag(null);
        this.mboundView1 = (androidx.cardview.widget.CardView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.LinearLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.webkit.WebView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.ImageButton) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Attaches this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // listeners
        mCallback11 = new com.mirivex.truckdrivingjobs.generated.callback.OnClickListener(this, 5);
        // Source ids 1 to 6 are the values _internalCallbackOnClick switches on. executeBindings
        // attaches 1 to the card, 2 to the phone button, 3 to the apply button, 4 to the image
        // button, 5 to the company phone text and 6 to the website text.
        mCallback8 = new com.mirivex.truckdrivingjobs.generated.callback.OnClickListener(this, 2);
        mCallback12 = new com.mirivex.truckdrivingjobs.generated.callback.OnClickListener(this, 6);
        mCallback10 = new com.mirivex.truckdrivingjobs.generated.callback.OnClickListener(this, 4);
        mCallback9 = new com.mirivex.truckdrivingjobs.generated.callback.OnClickListener(this, 3);
        mCallback7 = new com.mirivex.truckdrivingjobs.generated.callback.OnClickListener(this, 1);
        // Runs last so every listener field is already set when the first binding pass attaches
        // them.
        invalidateAll();
    }

    /**
     * The bits of mDirtyFlags are 0x1 company, 0x2 job, 0x4 handlers and 0x8 full rebind. The
     * field starts at -1 and this method replaces it with 0x8 alone. executeBindings treats 0x8 as
     * marking every group dirty, because its masks 0x9 and 0xa both include it, and 0x8 is also
     * the only bit that attaches the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial -1 before the constructor's
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false, and a value of the wrong type throws ClassCastException on
        // the cast.
        boolean variableSet = true;
        if (BR.company == variableId) {
            setCompany((com.mirivex.truckdrivingjobs.objects.Company) variable);
        }
        else if (BR.job == variableId) {
            setJob((com.mirivex.truckdrivingjobs.objects.Job) variable);
        }
        else if (BR.handlers == variableId) {
            setHandlers((com.mirivex.truckdrivingjobs.JobProfileActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCompany(@Nullable com.mirivex.truckdrivingjobs.objects.Company Company) {
        // The value is stored before the bit is set, and the store happens outside the lock.
        this.mCompany = Company;
        synchronized(this) {
            // Bit 0x1 makes the next pass refresh the company views. notifyPropertyChanged then
            // tells observers of this binding that company changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.company);
        super.requestRebind();
    }
    @Override
    public void setJob(@Nullable com.mirivex.truckdrivingjobs.objects.Job Job) {
        this.mJob = Job;
        synchronized(this) {
            // Bit 0x2 makes the next pass refresh the job views.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.job);
        super.requestRebind();
    }
    @Override
    public void setHandlers(@Nullable com.mirivex.truckdrivingjobs.JobProfileActivity Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            // Bit 0x4 matches neither mask in executeBindings, so the pass it schedules updates no
            // view. The new handler takes effect because each click reads mHandlers when it fires.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }

    /**
     * Always false because this binding registers no observable fields.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags together under the lock, so a setter that runs during the
        // pass sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The models are read once into locals so the whole pass works from one consistent
        // snapshot.
        com.mirivex.truckdrivingjobs.objects.Company company = mCompany;
        com.mirivex.truckdrivingjobs.objects.Job job = mJob;
        java.lang.String companyHeadquarters = null;
        java.lang.String companyName = null;
        java.lang.String companyWebsite = null;
        java.lang.String companyLogo = null;
        java.lang.String companyPhone = null;
        boolean companyHeadquartersIsNull = false;
        boolean companyWebsiteIsNull = false;
        boolean companyPhoneIsNull = false;
        boolean companyHeadquartersEqualsNull = false;
        boolean companyWebsiteEqualsNull = false;
        boolean companyPhoneEqualsNull = false;
        int companyHeadquartersViewGONEViewVISIBLE = 0;
        int companyWebsiteViewGONEViewVISIBLE = 0;
        int companyPhoneViewGONEViewVISIBLE = 0;
        boolean jobHasApplied = false;
        java.lang.String jobHeadline = null;
        java.lang.String jobPhone = null;
        java.lang.String jobDescription = null;
        java.lang.String jobCompanyName = null;
        boolean jobPhoneEqualsNull = false;
        int jobHasAppliedViewGONEViewVISIBLE = 0;
        int jobPhoneEqualsNullViewGONEViewVISIBLE = 0;

        // Mask 0x9 is the company bit or the full-rebind bit.
        if ((dirtyFlags & 0x9L) != 0) {

                // When company is null, every company string stays null, so the checks below hide
                // all three company rows.
                if (company != null) {
                    // read company.headquarters
                    companyHeadquarters = company.headquarters;
                    // read company.name
                    companyName = company.name;
                    // read company.website
                    companyWebsite = company.website;
                    // read company.logoUrl
                    companyLogo = company.getLogoUrl();
                    // read company.phone
                    companyPhone = company.phone;
                }

                // read company.headquarters == null
                companyHeadquartersIsNull = (companyHeadquarters) == (null);
                // read company.website == null
                companyWebsiteIsNull = (companyWebsite) == (null);
                // read company.phone == null
                companyPhoneIsNull = (companyPhone) == (null);
            // Bits 0x100, 0x10 and 0x40000 mark a non-null headquarters, phone or website. They
            // gate the equals("null") checks further down, so equals is never called on a null
            // string.
            if((dirtyFlags & 0x9L) != 0) {
                if(companyHeadquartersIsNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(companyWebsiteIsNull) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(companyPhoneIsNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }

        // Mask 0xa is the job bit or the full-rebind bit.
        if ((dirtyFlags & 0xaL) != 0) {

                // When job is null, jobHasApplied stays false and the strings stay null, so the
                // apply button is shown and the phone button stays visible.
                if (job != null) {
                    // read job.hasApplied()
                    jobHasApplied = job.hasApplied();
                    // read job.headline
                    jobHeadline = job.headline;
                    // read job.phone
                    jobPhone = job.phone;
                    // read job.description
                    jobDescription = job.description;
                    // read job.companyName
                    jobCompanyName = job.companyName;
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(jobHasApplied) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }

                // the apply button is hidden once the job has been applied to
                jobHasAppliedViewGONEViewVISIBLE = jobHasApplied ? android.view.View.GONE : android.view.View.VISIBLE;
                // read job.phone.equals("null")
                jobPhoneEqualsNull = (jobPhone) != (null) && jobPhone.equals("null");
            if((dirtyFlags & 0xaL) != 0) {
                if(jobPhoneEqualsNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

                // Unlike the company fields, a null job phone does not hide the phone button; only
                // the literal text "null" hides it.
                jobPhoneEqualsNullViewGONEViewVISIBLE = jobPhoneEqualsNull ? android.view.View.GONE : android.view.View.VISIBLE;
        }

        // Runs only when headquarters was found non-null above; the null check repeats that
        // condition.
        if ((dirtyFlags & 0x100L) != 0 && (companyHeadquarters) != (null)) {
                // read company.headquarters.equals("null")
                companyHeadquartersEqualsNull = companyHeadquarters.equals("null");
        }

        if ((dirtyFlags & 0x10L) != 0 && (companyPhone) != (null)) {
                // read company.phone.equals("null")
                companyPhoneEqualsNull = companyPhone.equals("null");
        }

        if ((dirtyFlags & 0x40000L) != 0 && (companyWebsite) != (null)) {
                // read company.website.equals("null")
                companyWebsiteEqualsNull = companyWebsite.equals("null");
        }

        // Worked example: a company phone of "null" makes companyPhoneIsNull false, so bit 0x10 is
        // set. equals then returns true, the combined value is true, bit 0x2000 is set and row
        // mboundView10 becomes GONE. Any other non-null text, such as "12345", leaves the row
        // VISIBLE.
        if ((dirtyFlags & 0x9L) != 0) {

                // a company field is hidden when it is missing or holds the text "null"
                companyPhoneEqualsNull = companyPhoneIsNull || companyPhoneEqualsNull;
                companyHeadquartersEqualsNull = companyHeadquartersIsNull || companyHeadquartersEqualsNull;
                companyWebsiteEqualsNull = companyWebsiteIsNull || companyWebsiteEqualsNull;
            if((dirtyFlags & 0x9L) != 0) {
                if(companyPhoneEqualsNull) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(companyHeadquartersEqualsNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(companyWebsiteEqualsNull) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
                // The three GONE or VISIBLE values apply to the phone, headquarters and website
                // rows.
                companyPhoneViewGONEViewVISIBLE = companyPhoneEqualsNull ? android.view.View.GONE : android.view.View.VISIBLE;
                companyHeadquartersViewGONEViewVISIBLE = companyHeadquartersEqualsNull ? android.view.View.GONE : android.view.View.VISIBLE;
                companyWebsiteViewGONEViewVISIBLE = companyWebsiteEqualsNull ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // batch finished

        if ((dirtyFlags & 0x8L) != 0) {
            // api target 1

            this.mboundView1.setOnClickListener(mCallback7);
            // Listeners are attached only on a full rebind, which happens through the
            // constructor's invalidateAll. The listener objects never change, so later passes skip
            // this step.
            this.mboundView11.setOnClickListener(mCallback11);
            this.mboundView13.setOnClickListener(mCallback12);
            this.mboundView4.setOnClickListener(mCallback8);
            this.mboundView5.setOnClickListener(mCallback9);
            this.mboundView7.setOnClickListener(mCallback10);
        }
        // Rows 10, 12 and 14 show or hide the phone, website and headquarters texts in 11, 13 and
        // 15. The name goes to 9 and the logo URL to 8.
        if ((dirtyFlags & 0x9L) != 0) {
            // api target 1

            this.mboundView10.setVisibility(companyPhoneViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, companyPhone);
            this.mboundView12.setVisibility(companyWebsiteViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, companyWebsite);
            this.mboundView14.setVisibility(companyHeadquartersViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, companyHeadquarters);
            // The image view and logo URL, which may be null, are handed to Company.loadImage.
            com.mirivex.truckdrivingjobs.objects.Company.loadImage(this.mboundView8, companyLogo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, companyName);
        }
        // Sets the company name and headline texts, puts the job phone on the phone button, sets
        // the phone and apply button visibility, and loads the description into the web view.
        if ((dirtyFlags & 0xaL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, jobCompanyName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, jobHeadline);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, jobPhone);
            this.mboundView4.setVisibility(jobPhoneEqualsNullViewGONEViewVISIBLE);
            this.mboundView5.setVisibility(jobHasAppliedViewGONEViewVISIBLE);
            // The description, which may be null, is handed to
            // JobProfileActivity.setWebViewWithBaseUrl with the web view.
            com.mirivex.truckdrivingjobs.JobProfileActivity.setWebViewWithBaseUrl(this.mboundView6, jobDescription);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to the listener in the constructor. 1 is the card, 2 the phone
        // button, 3 the apply button, 4 the image button, 5 the company phone text and 6 the
        // website text.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handlers.companyInfoClicked()
                boolean handlersJavaLangObjectNull = false;
                // handlers
                com.mirivex.truckdrivingjobs.JobProfileActivity handlers = mHandlers;

                handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {
                    handlers.companyInfoClicked();
                }
                break;
            }
            // Only the handler is null-checked; the job is passed as it is at click time, which
            // may be null.
            case 2: {
                // localize variables for thread safety
                // job
                com.mirivex.truckdrivingjobs.objects.Job job = mJob;
                // handlers
                com.mirivex.truckdrivingjobs.JobProfileActivity handlers = mHandlers;

                // handlers != null
                if ((handlers) != (null)) {
                    handlers.startDialer(job);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // handlers.applyClickedHandler()
                boolean handlersJavaLangObjectNull = false;
                // handlers
                com.mirivex.truckdrivingjobs.JobProfileActivity handlers = mHandlers;

                handlersJavaLangObjectNull = (handlers) != (null);
                // handlers != null
                if (handlersJavaLangObjectNull) {
                    handlers.applyClickedHandler();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // handlers
                com.mirivex.truckdrivingjobs.JobProfileActivity handlers = mHandlers;

                // handlers != null
                if ((handlers) != (null)) {
                    handlers.companyInfoClosedClicked();
                }
                break;
            }
            // Tapping the company phone text also calls startDialer with the current job rather
            // than with the company phone.
            case 5: {
                // localize variables for thread safety
                // job
                com.mirivex.truckdrivingjobs.objects.Job job = mJob;
                // handlers
                com.mirivex.truckdrivingjobs.JobProfileActivity handlers = mHandlers;

                // handlers != null
                if ((handlers) != (null)) {
                    handlers.startDialer(job);
                }
                break;
            }
            // Calls the handler only when both a handler and a company are set. A null website is
            // passed through as is.
            case 6: {
                // localize variables for thread safety
                // handlers
                com.mirivex.truckdrivingjobs.JobProfileActivity handlers = mHandlers;
                // company
                com.mirivex.truckdrivingjobs.objects.Company company = mCompany;

                // handlers != null && company != null
                if ((handlers) != (null) && (company) != (null)) {
                    // read company.website
                    handlers.browseToCompanyWebsite(company.website);
                }
                break;
            }
        }
    }
}
