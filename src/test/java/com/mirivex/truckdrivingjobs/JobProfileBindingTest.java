/*
 * Inflates each job screen layout without an activity, binds hand-built Company and Job values
 * through their BR variables, and reads view visibility after executePendingBindings. A second
 * pass rebinds the changed job to show that visibility follows the current data.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The job screen's binding: which rows and buttons it hides.
 */
@RunWith(RobolectricTestRunner.class)
public class JobProfileBindingTest {

    @Test
    public void missingOrNullTextHidesItsRowAndAnAppliedJobHasNoApplyButton() {
        createProviders();
        // The layout API 21 and 22 use follows the same rules.
        assertRules(R.layout.job_profile_activity);
        assertRules(R.layout.job_profile_activity_lollipop);
    }

    private static void assertRules(int layout) {
        // Inflated from the application context, with no parent and no activity.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), layout, null, false);
        Company company = new Company();
        company.name = "Prairie Freight Lines";
        // Both null and the text "null" count as missing: the phone and website rows are hidden,
        // while the headquarters row stays.
        company.phone = null;
        company.website = "null";
        company.headquarters = "Joliet, IL";
        Job job = new Job();
        job.headline = "CDL-A Company Driver";
        job.phone = "null";
        // Any application date marks the job as applied, which hides Apply.
        job.setApplicationDate("2026-12-01 10:00:00");
        binding.setVariable(BR.company, company);
        binding.setVariable(BR.job, job);
        binding.executePendingBindings();

        View root = binding.getRoot();
        View panel = root.findViewById(R.id.companyInfoFrameLayoutModal);
        assertEquals(View.GONE, ((View) withText(panel, "Phone").getParent()).getVisibility());
        assertEquals(View.GONE, ((View) withText(panel, "Website").getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) withText(panel, "Joliet, IL").getParent()).getVisibility());
        assertEquals(View.GONE, withText(root, "Apply").getVisibility());
        // The job's phone "null" is bound as text, but its view is gone.
        assertEquals(View.GONE, withText(root, "null").getVisibility());

        // Rebinds the same object after changing it: a real phone number shows, and clearing the
        // application date brings Apply back.
        job.phone = "8005550111";
        job.setApplicationDate(null);
        binding.setVariable(BR.job, job);
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, withText(root, "Apply").getVisibility());
        assertEquals(View.VISIBLE, withText(root, "8005550111").getVisibility());
    }
}
