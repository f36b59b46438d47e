package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

    @Before
    public void setUp() {
        createProviders();
    }

    private JobProfileActivity open(Intent intent) {
        JobProfileActivity activity = Robolectric.buildActivity(JobProfileActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Counts logged lines that start with the companies path. The log keeps growing, so callers
     * compare counts taken before and after an action.
     */
    private int companyRequests() {
        int count = 0;
        for (String request : server().getRequestLog()) count += request.startsWith("GET /api/companies/") ? 1 : 0;
        return count;
    }

    @Test
    public void tappingAPrequalifiedCardShowsTheJobAndItsCompany() {
        registerUser();
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        Fragment page = jobs.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = page.getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The card starts the job screen for a result. Its jobId extra names a row in the local
        // job table, read here through a fresh view model.
        Intent intent = shadowOf(jobs).getNextStartedActivityForResult().intent;
        Job job = new TDJViewModel().db.getJobById(intent.getStringExtra("jobId"));

        // Taken before the screen opens so the wait below can require exactly one new company
        // fetch.
        int requests = companyRequests();
        JobProfileActivity activity = open(intent);
        View root = activity.getWindow().getDecorView();
        withText(root, job.headline);
        WebView description = views(root, WebView.class).get(0);
        // The loaded data ends with the job's description, so anything the screen adds is placed
        // before it.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.endsWith(job.description));

        // The company is fetched once, shown in the company panel, and kept for the next opening.
        View panel = activity.findViewById(R.id.companyInfoFrameLayoutModal);
        // Waits both for the request and for the company row written from its response.
        waitFor(() -> companyRequests() == requests + 1 && !new TDJViewModel().db.getCompany(Integer.parseInt(job.companyId)).isNull());
        // Drains posted UI work so the panel is bound before its text is looked up.
        ShadowLooper.idleMainLooper();
        String company = new TDJViewModel().db.getCompany(Integer.parseInt(job.companyId)).name;
        assertEquals(job.companyName, company);
        assertEquals(View.GONE, panel.getVisibility());
        ((View) withText(root, company).getParent()).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        // The second opening finds the company already stored, so the count of company fetches
        // stays the same.
        open(intent);
        assertEquals(requests + 1, companyRequests());
    }

    @Test
    public void companyRowsShowWhatTheStandInHoldsAndTheWebsiteOpens() {
        server();
        // Job 5001 is Crossroads Van Lines: phone and headquarters, no website.
        open(new Intent().putExtra("jobId", cacheJob(5001)));
        // Company 16 is the one job 5001 belongs to. Once it is stored, the next opening binds the
        // panel from the database.
        waitFor(() -> !new TDJViewModel().db.getCompany(16).isNull());
        JobProfileActivity activity = open(new Intent().putExtra("jobId", "5001"));
        View panel = activity.findViewById(R.id.companyInfoFrameLayoutModal);
        // Visibility is read from each text view's parent, which is the row. The website row is
        // gone because this company has no website.
        assertEquals(View.VISIBLE, ((View) withText(panel, "8005550116").getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) withText(panel, "Indianapolis, IN").getParent()).getVisibility());
        assertEquals(View.GONE, ((View) withText(panel, "Website").getParent()).getVisibility());

        // Job 5003 is Lone Star Flatbed, whose website opens in the browser.
        activity = open(new Intent().putExtra("jobId", "5003"));
        // Waits until company 12 is stored before tapping its website.
        waitFor(() -> !new TDJViewModel().db.getCompany(12).isNull());
        ShadowLooper.idleMainLooper();
        withText(activity.findViewById(R.id.companyInfoFrameLayoutModal), "https://lonestar-flatbed.example").performClick();
        // The tap starts a plain VIEW intent on the website address.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://lonestar-flatbed.example", browse.getDataString());
    }

    /**
     * Fills the keyword and zip fields, taps Search, and waits until the results fragment has
     * bound at least one card.
     */
    private RecyclerView search(SearchActivity activity, String keyword, String zip) {
        formInput(activity.getWindow().getDecorView(), "Company or Keyword", EditText.class).setText(keyword);
        formInput(activity.getWindow().getDecorView(), "Zip", EditText.class).setText(zip);
        withText(activity.getWindow().getDecorView(), "Search").performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment").getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void searchCardsOpenTheJobScreenOrTheJobsPageWithTheUsersDetails() {
        User user = registerUser();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The first Flatbed card near 75201 is job 5064. It opens the job screen with
        // nonPrequalified set to true.
        search(activity, "Flatbed", "75201").getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JobProfileActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5064", detail.getStringExtra("jobId"));
        assertTrue(detail.getBooleanExtra("nonPrequalified", false));

        // Job 5067 has no screen of its own: its page opens in a Custom Tab with the user's details.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "Team Reefer", "76102").getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is the server's job path followed by a query. The '@' in the email is
        // sent as %40, as URL encoding requires.
        assertTrue(page.getDataString(), page.getDataString().startsWith(StandInServer.BASE + "/jobs/5067?")
                && page.getDataString().contains("email=" + user.getEmail().replace("@", "%40")));
    }
}
