package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import com.mirivex.truckdrivingjobs.classes.DataBaseHandler;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The job tables: applying moves a job to the history, and the history lists newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHandlerTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own view model and
     * handler.
     */
    private final DataBaseHandler db = new TDJViewModel().db;

    @Test
    public void applyingMovesTheJobRowToTheHistoryWithTodaysDate() {
        server();
        cacheJob(5001);
        Job stored = db.getJobById("5001");
        db.updateJobToApplied("5001");

        assertTrue(db.getJobById("5001").isNull());
        Job applied = db.getJobByIdFromHistory("5001");
        assertEquals(stored.headline, applied.headline);
        assertEquals(stored.apiLinks.apply, applied.apiLinks.apply);
        assertTrue(applied.hasApplied());
        // Only the yyyy-MM-dd prefix in GMT is compared, so the check does not depend on the time
        // part of the stored application date.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertTrue(applied.getApplicationDate().startsWith(day.format(new Date())));
    }

    @Test
    public void aStoredJobKeepsItsDatesAndAFailedWriteEndsItsTransaction() {
        server();
        cacheJob(5001);
        Job stored = db.getJobById("5001");
        db.addJobs(Collections.singletonList(stored));
        assertFalse(stored.hasApplied());
        assertFalse(db.getJobById("5001").hasApplied());

        // A job posted and applied to on this day a year ago is dated in full.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Calendar.MONTH is zero-based, hence the +1. %02d pads month and day to two digits so the
        // string has the same yyyy-MM-dd form the job's date setters take.
        String yearAgo = String.format(Locale.US, "%d-%02d-%02d", now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        stored.setDatePost(yearAgo);
        stored.setApplicationDate(yearAgo);
        // The first argument is the assertion message, so a failure prints the actual text. A date
        // a full year old is shown with its year after a comma rather than as a relative age.
        assertTrue(stored.getTimeSincePost(), stored.getTimeSincePost().endsWith(", " + (now.get(Calendar.YEAR) - 1)));
        assertTrue(stored.getTimeSinceApply(), stored.getTimeSinceApply().endsWith(", " + (now.get(Calendar.YEAR) - 1)));

        // A job built with only an id makes addJobs throw a NullPointerException partway through
        // its write.
        Job unlinked = new Job();
        unlinked.id = "7";
        try {
            db.addJobs(Collections.singletonList(unlinked));
            fail();
        } catch (NullPointerException expected) {
            // Checks that the handler's transaction was ended even though the insert threw.
            assertFalse(db.getWritableDatabase().inTransaction());
        }
    }

    @Test
    public void historyListsTheNewestApplicationFirst() throws Exception {
        server();
        cacheJob(5001);
        // Jobs 5002 and 5003 are applied without being cached first. The 1.1 s sleeps put each
        // application in a later second, so the newest-first order does not rest on equal
        // timestamps.
        db.updateJobToApplied("5002");
        Thread.sleep(1100);
        db.updateJobToApplied("5001");
        Thread.sleep(1100);
        db.updateJobToApplied("5003");

        List<Job> history = db.getJobHistory();
        assertEquals("5003", history.get(0).id);
        assertEquals("5001", history.get(1).id);
        assertEquals("5002", history.get(2).id);
    }
}
