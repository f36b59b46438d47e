/*
 * Runs the app under Robolectric with native graphics, starting from MainActivity and following
 * its chain of activity starts to the screen it settles on. Each intent taken from the
 * application's started-activity queue is built into a real activity by class name. This goes on
 * until the queue is empty or an intent has no component. The final screen's class, its action bar
 * or window title and a filtered view tree are printed. The decor view is then drawn into a bitmap
 * saved as PNG in the directory named by the start.out system property.
 */
package com.mirivex.truckdrivingjobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The start command (README): plays the host's part. It starts the stand-in back end, launches
 * MainActivity as the launcher would, follows each activity the app starts, then prints the screen
 * it ends on and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // Stops at an intent without a component, because it names no activity class to build.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(started, next).setup().get();
            ShadowLooper.idleMainLooper();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // AppCompat activities with a support action bar show its title; others fall back to the
        // window title.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Title: " + title);
        View root = activity.getWindow().getDecorView();
        print(root, "  ");

        // Math.max keeps each side at least one pixel, since createBitmap rejects a zero width or
        // height, as a decor view that was never laid out would have.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The directory defaults to target when start.out is unset, and it must already exist for
        // FileOutputStream to open the file.
        File file = new File(System.getProperty("start.out", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own resources, are named; for example
        // 0x7f0a0012 shifted right by 24 gives 0x7f. Other ids print without a name.
        String id = view.getId() > 0 && view.getId() >> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither an app id nor text are not printed, but their children still are.
        // Every line uses the same indent, so the output is flat.
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
