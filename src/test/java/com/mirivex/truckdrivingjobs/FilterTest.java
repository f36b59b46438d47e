package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mirivex.truckdrivingjobs.classes.FilteredCompaniesRequestTask;
import com.mirivex.truckdrivingjobs.classes.FilteredLocationsRequestTask;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Location;
import com.mirivex.truckdrivingjobs.objects.RequestType;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Opens the list fragment's filter and waits for its company and location lists.
     */
    private View openFilter(Fragment listFragment) {
        listFragment.getView().findViewById(R.id.filterButton).performClick();
        // Runs the click's posted work so the dialog fragment is attached before it is looked up
        // by its tag.
        ShadowLooper.idleMainLooper();
        Fragment dialog = listFragment.getChildFragmentManager().findFragmentByTag("FilterListDialogFragment");
        View view = dialog.getView();
        // The coordinator layout becoming visible is taken as the sign that the company and
        // location lists have arrived, so spinners read after this hold their entries.
        waitFor(() -> view.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        return view;
    }

    /**
     * Selects the last item whose text equals option, or leaves the selection unchanged if none
     * does. Idling the looper afterwards delivers the spinner's selection callback.
     */
    private static void choose(Spinner spinner, String option) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(option)) spinner.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Applying or cancelling the filter sets the list refreshing until the new jobs are in.
     */
    private static void assertCards(RecyclerView list, java.util.function.Predicate<View> each) {
        // The list sits two levels inside its SwipeRefreshLayout. This cast depends on that
        // nesting in the layout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent().getParent();
        waitFor(() -> !swipe.isRefreshing());
        ShadowLooper.idleMainLooper();
        // Requires at least one card, so an empty list cannot pass the per-card check with no
        // cards tested.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(each.test(list.getChildAt(i)));
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The results list of a search around Chicago, once its first page is in.
     */
    private static Fragment searchResults() {
        server();
        // NO_PROFILE opens search as a user with no stored profile.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchActivity.NO_PROFILE, true)).setup().get();
        ShadowLooper.idleMainLooper();
        formInput(activity.getWindow().getDecorView(), "Zip", EditText.class).setText("60601");
        withText(activity.getWindow().getDecorView(), "Search").performClick();
        ShadowLooper.idleMainLooper();
        Fragment results = activity.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment");
        RecyclerView list = results.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        return results;
    }

    @Test
    public void searchFilterNarrowsByCompanyAndHaulTypeAndCancelBringsBackTheSearch() {
        Fragment results = searchResults();
        RecyclerView list = results.getView().findViewById(R.id.list);

        View filter = openFilter(results);
        Spinner companies = formInput(filter, "Filter by company", Spinner.class);
        // Pins the company spinner to 7 entries for this search.
        assertEquals(7, companies.getCount());
        choose(companies, "Lone Star Flatbed");
        // Clicks only the checkbox labelled Flatbed; every other driver and haul box keeps its
        // state.
        for (CheckBox box : views(filter, CheckBox.class)) {
            if (box.getText().toString().equals("Flatbed")) box.performClick();
        }
        filter.findViewById(R.id.applyFilterButton).performClick();
        assertCards(list, card -> text(card, R.id.textViewCompanyName).equals("Lone Star Flatbed")
                && text(card, R.id.textViewHeadline).contains("Flatbed"));
        String request = lastRequest("GET /api/jobs?");
        // Company 12 is Lone Star Flatbed. The checked haul type is sent in key_words, and the
        // search's zip is still sent as location.
        assertTrue(request, request.contains("company_id=12") && request.contains("key_words=Flatbed") && request.contains("location=60601"));

        // The lists came back to the results list, so opening the filter again fetches nothing.
        int requests = server().getRequestLog().size();
        filter = openFilter(results);
        assertEquals(requests, server().getRequestLog().size());
        // Cancel drops the filter and reloads the plain search, whose first page is back to 50
        // jobs.
        filter.findViewById(R.id.cancelButton).performClick();
        assertCards(list, card -> true);
        assertEquals(50, list.getAdapter().getItemCount());
    }

    @Test
    public void filterListsThatCannotBeFetchedAreReportedOnceAndTheFormStillOpens() {
        Fragment results = searchResults();
        // Stopping the server makes the requests below fail. The finally block calls server()
        // again however the test ends.
        server().stop();
        try {
            // Each failure callback records whether it ran on the main looper, and either success
            // callback fails the test.
            List<Boolean> onMainThread = new ArrayList<>();
            new FilteredCompaniesRequestTask().setUser(new User()).setRequestType(RequestType.SEARCH_FILTER).addListener(new FilteredCompaniesRequestTask.FilteredCompaniesRequest() {
                @Override
                public void filteredCompaniesRequestReceived(ArrayList<Company> companies) {
                    fail();
                }

                @Override
                public void filteredCompaniesRequestFailed(Bundle bundle) {
                    onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                }
            }).execute();
            new FilteredLocationsRequestTask().setUser(new User()).setRequestType(RequestType.SEARCH_FILTER).addListener(new FilteredLocationsRequestTask.FilteredLocationsRequest() {
                @Override
                public void filteredLocationsRequestReceived(ArrayList<Location> locations) {
                    fail();
                }

                @Override
                public void filteredLocationsRequestFailed(Bundle bundle) {
                    onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                }
            }).execute();
            // Waits for both callbacks, which may arrive in either order. Both recorded values
            // must be true.
            waitFor(() -> onMainThread.size() >= 2);
            assertEquals(Arrays.asList(true, true), onMainThread);

            // With the lists unavailable the dialog still opens: its loading animation is gone and
            // the latest toast carries the failure text.
            View filter = openFilter(results);
            assertEquals(View.GONE, filter.findViewById(R.id.loadingFilterWebAnimation).getVisibility());
            assertEquals("Filter options could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            server();
        }
    }

    @Test
    public void prequalifiedFilterNarrowsByCompanyAndLocation() {
        registerUser();
        // registerUser runs first, so JobsActivity's first fragment is the user's prequalified
        // list.
        JobsActivity activity = Robolectric.buildActivity(JobsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        Fragment jobs = activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = jobs.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        View filter = openFilter(jobs);
        choose(formInput(filter, "Filter by company", Spinner.class), "Prairie Freight Lines");
        choose(formInput(filter, "Filter by location", Spinner.class), "New Lenox, IL");
        filter.findViewById(R.id.applyFilterButton).performClick();
        assertCards(list, card -> text(card, R.id.textViewCompanyName).equals("Prairie Freight Lines")
                && text(card, R.id.textViewLocation).equals("New Lenox, IL"));
        String request = lastRequest("GET /api/jobs?");
        // A chosen location is sent with radius 0.1, so the search is narrowed to that place.
        assertTrue(request, request.contains("pre_qualified=true") && request.contains("radius=0.1"));
        // Applying the filter leaves the pager on its first page.
        assertEquals(0, pager.getCurrentItem());
    }
}
