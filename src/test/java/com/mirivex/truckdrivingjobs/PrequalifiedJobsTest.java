/*
 * Checks that JobsActivity, opened for a registered user, loads that user's prequalified jobs into
 * the first tab's list, stores them in the database, and loads further pages on scroll. A user
 * whose zip yields no jobs is checked to get a toast instead. registerUser sets up the profile
 * through the app's own request task before each activity starts.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrequalifiedJobsTest {

    private RecyclerView jobsPage(JobsActivity activity) {
        // Assumes the jobs fragment is the first one the manager holds; the instanceof check fails
        // the test if that order changes.
        Fragment jobs = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(jobs instanceof JobsListFragment);
        return jobs.getView().findViewById(R.id.list);
    }

    @Test
    public void jobsActivityOpensOnTheUsersPrequalifiedJobsAndCachesThem() {
        User user = registerUser();
        JobsActivity activity = Robolectric.buildActivity(JobsActivity.class).setup().get();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        RecyclerView list = jobsPage(activity);
        // 50 is one page. The request log is read only after that page has arrived, so the query
        // checked is the one that produced it.
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        String request = lastRequest("GET /api/jobs?");
        assertTrue(request, request.contains("user_id=" + user.getId()) && request.contains("location=60601"));
        assertEquals(50, new TDJViewModel().db.getJobs().size());

        // Scrolling to the end loads the rest.
        list.scrollToPosition(49);
        waitFor(() -> list.getAdapter().getItemCount() == 60);

        // At the last page, scrolling to the end asks for nothing more.
        AtomicInteger tasks = countTasks();
        list.scrollToPosition(59);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, tasks.get());
    }

    @Test
    public void aUserWithNoJobsNearbyIsToldSo() {
        User user = registerUser();
        // The stored zip is changed before the activity starts, so its request uses this location,
        // for which the test expects no jobs.
        user.setZip("99501");
        new TDJViewModel().db.updateUser(user);
        JobsActivity activity = Robolectric.buildActivity(JobsActivity.class).setup().get();
        RecyclerView list = jobsPage(activity);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No jobs were found with your qualifications.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
