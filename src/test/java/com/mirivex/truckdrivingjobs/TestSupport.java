package com.mirivex.truckdrivingjobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.AsyncTask;
import android.os.Bundle;

import com.squareup.picasso.PicassoProvider;
import com.mirivex.truckdrivingjobs.classes.JobsRequestTask;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.classes.UserProfileRequestTask;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Helpers the tests share: waiting for the app's background tasks, and a stored profile.
 */
public class TestSupport {

    /**
     * Does what the platform does at start-up and Robolectric leaves out: creates the content
     * provider the manifest declares (Picasso takes its context from it).
     */
    public static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mirivex.truckdrivingjobs.com.squareup.picasso");
    }

    public static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The newest request the stand-in server received that starts with this text.
     */
    public static String lastRequest(String start) {
        List<String> log = server().getRequestLog();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(start)) return log.get(i);
        }
        throw new AssertionError("no request " + start);
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Counts the background tasks the app starts from now on. They still run, one after another,
     * as they do by default.
     */
    public static AtomicInteger countTasks() {
        AtomicInteger count = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            count.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(command);
        });
        return count;
    }

    public static User storeUser() {
        User user = new User();
        user.setId(7);
        user.setSiteId(1);
        user.setFirstName("Dana");
        user.setLastName("Miles");
        user.setEmail("dana@example.com");
        user.setPhone("5551234567");
        user.setZip("60601");
        user.setDriverType("company_driver");
        user.setTeamSolo("solo");
        user.setCreatedAt("2026-12-01 10:00:00");
        user.setUpdatedAt("2026-12-01 10:00:00");
        new TDJViewModel().db.addNewUser(user);
        return user;
    }

    /**
     * Registers a driver near Chicago with the stand-in server through the app's profile request,
     * which stores the answer in the database.
     */
    public static User registerUser() {
        User user = new User();
        user.setFirstName("Sam");
        user.setLastName("Rivera");
        user.setEmail("sam@example.com");
        user.setPhone("5557654321");
        user.setZip("60601");
        user.setDriverType("company_driver");
        user.setTeamSolo("solo");
        user.setYearsOtrExp("2–5 Years");
        user.setTickets(0);
        return register(user);
    }

    public static User register(User user) {
        server();
        boolean[] done = {false};
        UserProfileRequestTask task = new UserProfileRequestTask();
        task.setUser(user);
        task.addNewUserCreatedListener(new UserProfileRequestTask.NewUserRequestTaskInterface() {
            @Override
            public void newUserTaskCompleted() {
                done[0] = true;
            }

            @Override
            public void newUserTaskFailed(Bundle bundle) {
                throw new AssertionError("registration failed: " + bundle);
            }
        });
        task.execute();
        waitFor(() -> done[0]);
        return new TDJViewModel().db.getUser();
    }

    /**
     * Stores every job of the stand-in in the database, as a jobs list does with what it loads,
     * and gives back the id of one of them.
     */
    public static String cacheJob(int id) {
        new TDJViewModel().db.addJobs(loadJobs(StandInServer.BASE + "/api/jobs?limit=100"));
        return String.valueOf(id);
    }

    /**
     * The jobs of one page of the stand-in, loaded through the app's jobs request.
     */
    public static List<Job> loadJobs(String url) {
        List<Job> loaded = new ArrayList<>();
        new JobsRequestTask(new User()).setNextPageUrl(url).addListener(new JobsRequestTask.JobLoadInterface() {
            @Override
            public void jobsFinishedLoading(ArrayList<Job> jobs) {
                loaded.addAll(jobs);
            }

            @Override
            public void jobsFailedLoading(Bundle bundle) {
                throw new AssertionError(bundle);
            }
        }).execute();
        waitFor(() -> !loaded.isEmpty());
        return loaded;
    }

    /**
     * The views of a type under root, in layout order.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The first text view under root showing exactly this text.
     */
    public static TextView withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * The input of the form element whose title is this text: in the title's row, or the view after
     * it.
     */
    public static <T extends View> T formInput(View root, String title, Class<T> type) {
        View row = (View) withText(root, title).getParent();
        if (!views(row, type).isEmpty()) return views(row, type).get(0);
        ViewGroup element = (ViewGroup) row.getParent();
        return views(element.getChildAt(element.indexOfChild(row) + 1), type).get(0);
    }
}
