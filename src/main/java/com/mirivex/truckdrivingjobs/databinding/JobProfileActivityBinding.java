/*
 * Holds the two id'd views, fixed at construction, and the three @Bindable variables a concrete
 * subclass reads when it binds. The setters are abstract, so each subclass decides how a new value
 * reaches the views.
 */
package com.mirivex.truckdrivingjobs.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.mirivex.truckdrivingjobs.JobProfileActivity;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;

/**
 * Base binding for the job_profile_activity layout: the two views with ids and the three bound
 * variables. JobProfileActivityBindingImpl supplies the setters.
 */
public abstract class JobProfileActivityBinding extends ViewDataBinding {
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
   * _localFieldCount is the number of observable fields the subclass watches; the two views come
   * from the subclass's bindings array.
   */
  protected JobProfileActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout companyInfoFrameLayoutModal, CoordinatorLayout content) {
    super(_bindingComponent, _root, _localFieldCount);
    this.companyInfoFrameLayoutModal = companyInfoFrameLayoutModal;
    this.content = content;
  }

  public abstract void setJob(@Nullable Job Job);

  public abstract void setHandlers(@Nullable JobProfileActivity Handlers);

  public abstract void setCompany(@Nullable Company Company);
}
