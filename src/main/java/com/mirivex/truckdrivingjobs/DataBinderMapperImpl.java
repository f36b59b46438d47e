/*
 * Creates the generated binding object for three layouts: job_card_view, job_profile_activity and
 * job_profile_activity_lollipop. A layout resource id is first translated to a small local
 * constant. The view's tag must then equal "layout/<name>_0" before the matching binding class is
 * built. The reverse tables turn such a tag back into a layout id and a BR id back into its
 * variable name. collectDependencies adds the data-binding library's base adapter mapper, so its
 * lookups are also consulted.
 */
package com.mirivex.truckdrivingjobs;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirivex.truckdrivingjobs.databinding.JobCardViewBindingImpl;
import com.mirivex.truckdrivingjobs.databinding.JobProfileActivityBindingImpl;
import com.mirivex.truckdrivingjobs.databinding.JobProfileActivityLollipopBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_JOBCARDVIEW = 1;

  private static final int LAYOUT_JOBPROFILEACTIVITY = 2;

  private static final int LAYOUT_JOBPROFILEACTIVITYLOLLIPOP = 3;

  /**
   * Maps the arbitrary R.layout ids to the constants 1 to 3 so they can be used as switch cases.
   * SparseIntArray.get returns 0 for an unknown key, which the checks below treat as "not one of
   * ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.job_card_view, LAYOUT_JOBCARDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.job_profile_activity, LAYOUT_JOBPROFILEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.job_profile_activity_lollipop, LAYOUT_JOBPROFILEACTIVITYLOLLIPOP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag cannot be matched to a binding, so this throws
      // instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // A tag that is present but different throws IllegalArgumentException and includes the
        // received tag in the message.
        case  LAYOUT_JOBCARDVIEW: {
          if ("layout/job_card_view_0".equals(tag)) {
            return new JobCardViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for job_card_view is invalid. Received: " + tag);
        }
        case  LAYOUT_JOBPROFILEACTIVITY: {
          if ("layout/job_profile_activity_0".equals(tag)) {
            return new JobProfileActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for job_profile_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_JOBPROFILEACTIVITYLOLLIPOP: {
          if ("layout/job_profile_activity_lollipop_0".equals(tag)) {
            return new JobProfileActivityLollipopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for job_profile_activity_lollipop is invalid. Received: " + tag);
        }
      }
    }
    // Layouts not in the lookup return null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout returns null unless its first view has no tag,
      // which throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both return 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for an id that was never put.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static nested holder: its table is filled when the class is first used, on the first
   * convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // The ids and names match the constants in BR.
      sKeys.put(0, "_all");
      sKeys.put(1, "company");
      sKeys.put(2, "handlers");
      sKeys.put(3, "job");
    }
  }

  /**
   * Tag-to-layout table used by getLayoutId, built on first use like InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/job_card_view_0", R.layout.job_card_view);
      sKeys.put("layout/job_profile_activity_0", R.layout.job_profile_activity);
      sKeys.put("layout/job_profile_activity_lollipop_0", R.layout.job_profile_activity_lollipop);
    }
  }
}
