package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import com.mirivex.truckdrivingjobs.classes.DataBaseHandler;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The job tables: applying moves a job to the history, and the history lists newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHandlerTest {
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
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertTrue(applied.getApplicationDate().startsWith(day.format(new Date())));
    }

    @Test
    public void historyListsTheNewestApplicationFirst() throws Exception {
        server();
        cacheJob(5001);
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
