package com.mirivex.truckdrivingjobs.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the job_card_view layout. JobsListAdapter fills the card through
 * JobsViewHolder, so the binding holds no variables.
 */
public abstract class JobCardViewBinding extends ViewDataBinding {
  protected JobCardViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
