/*
 * Declares the abstract binding for the job_profile_activity_lollipop layout. It exposes two views
 * as final fields, holds three bindable model fields with getters, and leaves the three setters
 * abstract for a subclass to implement. Every static inflate and bind method ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.mirivex.truckdrivingjobs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirivex.truckdrivingjobs.JobProfileActivity;
import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;

public abstract class JobProfileActivityLollipopBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout companyInfoFrameLayoutModal;

  @NonNull
  public final CoordinatorLayout content;

  @Bindable
  protected Job mJob;

  @Bindable
  protected JobProfileActivity mHandlers;

  @Bindable
  protected Company mCompany;

  /**
   * The subclass looks up both views and passes them in. _localFieldCount is forwarded to
   * ViewDataBinding as the number of observable fields it tracks.
   */
  protected JobProfileActivityLollipopBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout companyInfoFrameLayoutModal, CoordinatorLayout content) {
    super(_bindingComponent, _root, _localFieldCount);
    this.companyInfoFrameLayoutModal = companyInfoFrameLayoutModal;
    this.content = content;
  }

  public abstract void setJob(@Nullable Job Job);

  @Nullable
  public Job getJob() {
    return mJob;
  }

  public abstract void setHandlers(@Nullable JobProfileActivity Handlers);

  @Nullable
  public JobProfileActivity getHandlers() {
    return mHandlers;
  }

  public abstract void setCompany(@Nullable Company Company);

  @Nullable
  public Company getCompany() {
    return mCompany;
  }

  @NonNull
  public static JobProfileActivityLollipopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JobProfileActivityLollipopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root; otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<JobProfileActivityLollipopBinding>inflateInternal(inflater, R.layout.job_profile_activity_lollipop, root, attachToRoot, component);
  }

  @NonNull
  public static JobProfileActivityLollipopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static JobProfileActivityLollipopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach the result.
    return ViewDataBinding.<JobProfileActivityLollipopBinding>inflateInternal(inflater, R.layout.job_profile_activity_lollipop, null, false, component);
  }

  public static JobProfileActivityLollipopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static JobProfileActivityLollipopBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing view of this layout and casts the result to this type.
    return (JobProfileActivityLollipopBinding)bind(component, view, R.layout.job_profile_activity_lollipop);
  }
}
