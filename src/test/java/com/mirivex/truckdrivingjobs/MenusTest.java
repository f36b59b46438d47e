/*
 * Robolectric tests for the options menus of JobsActivity and SearchActivity. menu fills a
 * RoboMenu through onCreateOptionsMenu, select handles an item and returns the intent it started,
 * and assertCommonItems checks the settings and terms items both menus share. The search menu's
 * profile item is checked both with and without a stored user.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static Intent select(Activity activity, RoboMenu menu, int id) {
        // Requires the activity to report the item handled before the started intent is read.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertCommonItems(Activity activity, RoboMenu menu) {
        Intent settings = select(activity, menu, R.id.action_settings);
        // Settings opens this app's notification settings, naming the package in
        // EXTRA_APP_PACKAGE.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Intent terms = select(activity, menu, R.id.terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Terms opens the address held in the termsUrl string resource.
        assertEquals(activity.getString(R.string.termsUrl), terms.getDataString());
    }

    @Test
    public void theJobsMenuOpensSearchProfileSettingsAndTerms() {
        storeUser();
        JobsActivity activity = Robolectric.buildActivity(JobsActivity.class).setup().get();
        RoboMenu menu = menu(activity);
        // Search must be the first item in the jobs menu.
        assertEquals(R.id.search, menu.getItem(0).getItemId());
        Intent search = select(activity, menu, R.id.search);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // getBooleanExtra defaults to false, so this holds whether NO_PROFILE is absent or set to
        // false.
        assertFalse(search.getBooleanExtra(SearchActivity.NO_PROFILE, false));
        Intent profile = select(activity, menu, R.id.profile);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is started with application_config set to 0, here and from the search
        // menu below.
        assertEquals(0, profile.getIntExtra("application_config", -1));
        assertCommonItems(activity, menu);
    }

    @Test
    public void theSearchMenuOffersTheProfileOnlyOnceThereIsOne() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchActivity.NO_PROFILE, true)).setup().get();
        RoboMenu menu = menu(activity);
        // Without a profile, the profile item is left out of the menu entirely, so findItem
        // returns null.
        assertNull(menu.findItem(R.id.profile));
        assertCommonItems(activity, menu);

        // Once a user is stored, a new SearchActivity built without NO_PROFILE offers the profile
        // item.
        storeUser();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        menu = menu(activity);
        Intent profile = select(activity, menu, R.id.profile);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("application_config", -1));
        assertCommonItems(activity, menu);
    }
}
