/*
 * Exercises SearchActivity opened with the NO_PROFILE extra. The tests fill the keyword, city,
 * state and zip inputs, tap Search, and check the results list, the request sent to the test
 * server, paging and pull-to-refresh. They also cover the legal links and the location error
 * dialog. setUp starts the server and the activity before each test. search() drives the form as a
 * user would, idling the looper after filling it and again after the click.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SearchActivity activity;

    @Before
    public void setUp() {
        server();
        // setup() takes the activity through create, start and resume, and idling lets its
        // start-up work finish before a test touches the form.
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchActivity.NO_PROFILE, true)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void search(String keyword, String city, String state, String zip) {
        formInput(activity.getWindow().getDecorView(), "Company or Keyword", EditText.class).setText(keyword);
        formInput(activity.getWindow().getDecorView(), "City", EditText.class).setText(city);
        Spinner states = formInput(activity.getWindow().getDecorView(), "State", Spinner.class);
        // States are matched by their shown text; a state with no matching item leaves the
        // spinner's selection unchanged.
        for (int i = 0; i < states.getCount(); i++) {
            if (states.getItemAtPosition(i).equals(state)) states.setSelection(i);
        }
        formInput(activity.getWindow().getDecorView(), "Zip", EditText.class).setText(zip);
        ShadowLooper.idleMainLooper();
        withText(activity.getWindow().getDecorView(), "Search").performClick();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView results() {
        // Throws NullPointerException when no results fragment was added, which is the case when
        // the search is rejected.
        SearchResultsListFragment fragment = (SearchResultsListFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment");
        return fragment.getView().findViewById(R.id.list);
    }

    @Test
    public void keywordAndZipSearchShowsMatchingCardsAndScrollingLoadsTheNextPage() {
        search("Flatbed", "", "", "75201");
        RecyclerView list = results();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        TextView headline = list.getChildAt(0).findViewById(R.id.textViewHeadline);
        assertTrue(headline.getText().toString().contains("Flatbed"));
        // Loaded cards are expected to be stored too, so the list and the database hold the same
        // number of jobs.
        assertEquals(list.getAdapter().getItemCount(), new TDJViewModel().db.getJobs().size());
        // The first line logged under the Answers tag records the search. The form sets no
        // distance, so 50 miles is the value used without one.
        assertEquals("Search {Prequalified=false, Keyword=Flatbed, Location=75201, Distance=50 miles}",
                ShadowLog.getLogsForTag("Answers").get(0).msg);

        // Around Chicago there are more jobs than one page holds.
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchActivity.NO_PROFILE, true)).setup().get();
        search("", "", "", "60601");
        RecyclerView chicago = results();
        waitFor(() -> chicago.getAdapter().getItemCount() == 50);
        chicago.scrollToPosition(49);
        waitFor(() -> chicago.getAdapter().getItemCount() == 60);
    }

    @Test
    public void aLastPageOfJobsAlreadyAppliedToKeepsTheListAndSaysSo() {
        search("", "", "", "60601");
        RecyclerView list = results();
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        // Fetches page 2 of the same query by reusing the logged request: substring(4) drops the
        // 'GET ' prefix and page=2 is appended. Storing those jobs and marking each one applied
        // makes the second page hold only applied jobs.
        List<Job> lastPage = loadJobs(StandInServer.BASE + lastRequest("GET /api/jobs?").substring(4) + "&page=2");
        TDJViewModel model = new TDJViewModel();
        model.db.addJobs(lastPage);
        for (Job job : lastPage) model.db.updateJobToApplied(job.id);

        // The second page is the last one, so nothing is asked for after it.
        AtomicInteger tasks = countTasks();
        list.scrollToPosition(49);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have applied to all current available jobs", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tasks.get());
        // None of the applied jobs is added, so the list keeps its first 50 cards.
        assertEquals(50, list.getAdapter().getItemCount());
    }

    @Test
    public void cityAndStateSearch() {
        search("", "Dallas", "TX", "");
        RecyclerView list = results();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // City and state are joined as 'Dallas, TX' and form-encoded, so the comma becomes %2C and
        // the space becomes +.
        assertTrue(lastRequest("GET /api/jobs?").contains("location=Dallas%2C+TX"));
        int found = list.getAdapter().getItemCount();

        // Pulling the list down searches again and replaces the cards.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent().getParent();
        int requests = server().getRequestLog().size();
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read and called directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // One new request shows the refresh searched once; the unchanged count shows the cards
        // were replaced, not appended.
        assertEquals(requests + 1, server().getRequestLog().size());
        assertEquals(found, list.getAdapter().getItemCount());
    }

    @Test
    public void legalLinksOpenInCustomTabs() {
        // Pairs each link label with the name of the string resource that holds its address.
        String[][] links = {{"Terms", "termsUrl"}, {"Collection Notice", "pointOfCollectionNoticeUrl"}, {"CA Residents", "californiaResidentsUrl"}};
        for (String[] link : links) {
            withText(activity.getWindow().getDecorView(), link[0]).performClick();
            // A custom tab is launched as an ACTION_VIEW intent whose data is the page address, so
            // each click is checked as a started activity.
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            // getIdentifier looks the resource up by name at run time, letting one loop cover all
            // three links.
            int url = activity.getResources().getIdentifier(link[1], "string", activity.getPackageName());
            assertEquals(activity.getString(url), tab.getDataString());
        }
    }

    @Test
    public void aFourDigitZipOrACityWithoutStateShowsTheLocationErrorAndSendsNothing() {
        int requests = server().getRequestLog().size();
        // A four-digit zip such as 7520 is rejected, so the error dialog appears.
        search("", "", "", "7520");
        assertEquals("Location Input Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitleTextView)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // A city without a state is rejected the same way. The dialog shows again, no results
        // fragment exists and the request count is unchanged.
        search("", "Dallas", "", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment"));
        assertEquals(requests, server().getRequestLog().size());
    }
}
