package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.mirivex.truckdrivingjobs.classes.JobsRequestTask;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.JobRequestFilter;
import com.mirivex.truckdrivingjobs.objects.Location;
import com.mirivex.truckdrivingjobs.objects.RequestType;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The jobs request: the query each request type sends, and how a page of jobs is read.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsRequestTaskTest {
    /**
     * Set by run's listener. At least one of the two is non-null once run returns.
     */
    private ArrayList<Job> jobs;
    private Bundle failure;

    @Before
    public void setUp() {
        server();
    }

    private JobsRequestTask run(JobsRequestTask task) {
        // Cleared first so the wait below cannot be met by the previous run's result.
        jobs = null;
        failure = null;
        task.addListener(new JobsRequestTask.JobLoadInterface() {
            @Override
            public void jobsFinishedLoading(ArrayList<Job> loaded) {
                jobs = loaded;
            }

            @Override
            public void jobsFailedLoading(Bundle bundle) {
                failure = bundle;
            }
        }).execute();
        waitFor(() -> jobs != null || failure != null);
        return task;
    }

    @Test
    public void prequalifiedAsksForTheUsersJobsAroundTheirZip() {
        User user = storeUser();
        run(new JobsRequestTask(user).setRequestType(RequestType.PREQUALIFIED));
        String request = lastRequest("GET /api/jobs?");
        // storeUser's profile supplies user id 7 and zip 60601, which the prequalified query
        // carries along with a page size of 50.
        for (String parameter : new String[]{"pre_qualified=true", "user_id=7", "location=60601", "limit=50", "site_id=1"}) {
            assertTrue(request, request.contains(parameter));
        }
    }

    @Test
    public void filterRequestsAddTheFilterToTheirQuery() {
        Company company = new Company();
        company.id = 12;
        company.name = "Lone Star Flatbed";
        JobRequestFilter filter = new JobRequestFilter().setSelectedCompany(company).setDistance(80)
                .addHaulType(JobRequestFilter.HaulType.FLATBED);
        run(new JobsRequestTask(new User()).setFilterParameters(filter).setRequestType(RequestType.SEARCH_FILTER)
                .addQueryVariable("radius", "50").addQueryVariable("key_words", "cdl").addQueryVariable("location", "75201"));
        String request = lastRequest("GET /api/jobs?");
        // The filter's distance replaces the radius added by hand, so 50 becomes 80. The Flatbed
        // haul type is appended to the keywords after a comma and URL-encoded, giving
        // cdl%2C+Flatbed.
        for (String parameter : new String[]{"company_id=12", "radius=80", "key_words=cdl%2C+Flatbed", "location=75201"}) {
            assertTrue(request, request.contains(parameter));
        }

        Location location = new Location();
        location.setCity("New Lenox");
        location.setState("IL");
        filter = new JobRequestFilter().setSelectedLocation(location);
        run(new JobsRequestTask(storeUser()).setFilterParameters(filter).setRequestType(RequestType.PREQUALIFIED_FILTER));
        request = lastRequest("GET /api/jobs?");
        // A chosen location is sent as "City, ST" with radius 0.1 in place of the user's zip. No
        // company_id appears because no company was chosen.
        assertTrue(request, request.contains("location=New+Lenox%2C+IL") && request.contains("radius=0.1") && !request.contains("company_id"));

        // Without a chosen location the user's zip is sent, and a chosen distance sets the radius.
        run(new JobsRequestTask(storeUser()).setFilterParameters(new JobRequestFilter().setDistance(35)).setRequestType(RequestType.PREQUALIFIED_FILTER));
        request = lastRequest("GET /api/jobs?");
        assertTrue(request, request.contains("location=60601") && request.contains("radius=35"));
    }

    @Test
    public void aPageIsReadWithItsNextPageUrlAndTheLastPageHasNone() {
        JobsRequestTask first = run(new JobsRequestTask(new User()).setRequestType(RequestType.SEARCH)
                .addQueryVariable("location", "60601").addQueryVariable("radius", "50").addQueryVariable("key_words", ""));
        // The search's first page holds 50 jobs and carries a next-page URL on the same server for
        // page 2.
        assertEquals(50, jobs.size());
        ArrayList<Job> all = new ArrayList<>(jobs);
        String next = first.getNextPageUrl();
        assertTrue(next, next.startsWith(StandInServer.BASE + "/api/jobs?") && next.contains("page=2"));

        // The second page is fetched from that URL as given and returns the remaining 10 jobs.
        // Being the last page, it sets no next-page URL.
        JobsRequestTask second = run(new JobsRequestTask(new User()).setNextPageUrl(next));
        assertEquals(10, jobs.size());
        all.addAll(jobs);
        assertEquals("GET " + next.substring(StandInServer.BASE.length()), lastRequest("GET /api/jobs"));
        assertFalse(second.isNextPageUrlSet());

        // Job 5005 has no phone of its own: the campaign's number stands in. Job 5004 has no web view.
        int checked = 0;
        // Counts both expected cases so the test also fails if either job is missing from the two
        // pages.
        for (Job job : all) {
            if (job.id.equals("5005")) checked += job.phone.equals("8005558005") ? 1 : 0;
            if (job.id.equals("5004")) checked += job.webView.equals("") ? 1 : 0;
        }
        assertEquals(2, checked);
    }

    @Test
    public void failuresReachTheListenerWithTheirMessage() {
        // A 404 reaches jobsFailedLoading with its status code and the message "Http error.".
        run(new JobsRequestTask(new User()).setNextPageUrl(StandInServer.BASE + "/api/nothing"));
        assertEquals(404, failure.getInt("response_code"));
        assertEquals("Http error.", failure.getString("message"));

        // The URL text "null" fails with an empty message.
        run(new JobsRequestTask(new User()).setNextPageUrl("null"));
        assertEquals("", failure.getString("message"));

        // Nothing answers on localhost port 1, so the request fails before any HTTP status and
        // reports a network error.
        run(new JobsRequestTask(new User()).setNextPageUrl("https://localhost:1/api/jobs"));
        assertEquals("Network Error.", failure.getString("message"));
    }
}
