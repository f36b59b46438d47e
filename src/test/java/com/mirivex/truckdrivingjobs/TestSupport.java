package com.mirivex.truckdrivingjobs;

import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers the tests share: waiting for the app's background tasks, and a stored profile.
 */
public class TestSupport {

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
}
