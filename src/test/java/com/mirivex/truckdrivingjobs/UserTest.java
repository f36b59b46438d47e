/*
 * Checks how a User profile holds up through registration and through its stored list text, each
 * test building its own User. A full profile passed through register must come back with an update
 * link ending in its new id. Once the id, site id and client id are cleared, it must serialise to
 * the same JSON it was sent as. Near-miss years and driver type values must take the app's
 * spellings, and unknown ones must become empty strings. Endorsement and haul type lists must keep
 * their entries when rebuilt from their own toString text.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;

import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile as it travels: User's JSON through the stand-in and UserProfileRequestTask's parser,
 * and the endorsement and haul type lists through their stored text.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void aProfileComesBackFromTheServerAsItWasSent() {
        User user = new User();
        user.setFirstName("Lee");
        user.setLastName("Park");
        user.setEmail("lee@example.com");
        user.setPhone("5550001111");
        user.setZip("75201");
        user.setCity("Dallas");
        user.setState("TX");
        user.setStreetAddress("1 Main St");
        user.setDriversLicenseClassA(true);
        user.setLeasePurchase(true);
        user.setJobAlerts(true);
        user.setTickets(2);
        user.setYearsOtrExp("10–15 Years");
        user.setDriverType("prospective_student");
        user.setTeamSolo("team");
        user.setEndorsement("tanker");
        user.setHaulType("van,stepdeck");

        User back = register(user);
        assertTrue(back.getApiLinks().update.endsWith("/api/users/" + back.getId()));
        // Compares the JSON strings, so the key order and every field must match, not only the
        // values.
        assertEquals(user.getUserJSONObject().toString(), stripServerFields(back).getUserJSONObject().toString());
    }

    /**
     * Changes the given User in place and returns that same object, clearing the fields only the
     * server sets so they can't spoil the comparison.
     */
    private static User stripServerFields(User user) {
        user.setId((Integer) null);
        user.setSiteId(0);
        user.setClientId(null);
        return user;
    }

    @Test
    public void yearsAndDriverTypeFromTheServerAreMatchedToTheAppsLabels() {
        User user = new User();
        user.setFirstName("Kim");
        user.setLastName("Lane");
        user.setEmail("kim@example.com");
        user.setPhone("5552223333");
        user.setZip("30303");
        // The hyphen and lower-case "months" differ from the app's label, which uses an en dash
        // and a capital M.
        user.setYearsOtrExp("12-18 months");
        user.setDriverType("owner operator");
        User back = register(user);
        assertEquals("12–18 Months", back.getYearsOtrExp());
        assertEquals("owner_operator", back.getDriverType());

        user.setYearsOtrExp("forever");
        user.setDriverType("Company Driver");
        // Empties the app database's user table before the second registration, so that call
        // starts with no stored user.
        new TDJViewModel().db.getWritableDatabase().delete("user", null, null);
        back = register(user);
        // Neither "forever" nor "Company Driver" matches a label, so both come back as "".
        assertEquals("", back.getYearsOtrExp());
        assertEquals("", back.getDriverType());
    }

    @Test
    public void endorsementAndHaulTypeListsSurviveTheirStoredText() {
        User user = new User();
        user.setEndorsement("hazmat,double_triple,pilot");
        // Of the three entries set, "pilot" is dropped and only the other two stay, in their given
        // order.
        assertEquals(Arrays.asList("hazmat", "double_triple"), user.getEndorsement().getList());
        assertTrue(user.getEndorsement().isHazmat());
        assertFalse(user.getEndorsement().isTanker());

        String stored = user.getEndorsement().getList().toString();
        // List.toString wraps the entries in brackets and separates them with a comma and a space,
        // and setEndorsement must read that form back.
        assertEquals("[hazmat, double_triple]", stored);
        user.setEndorsement(stored);
        assertEquals(Arrays.asList("hazmat", "double_triple"), user.getEndorsement().getList());

        user.setHaulType("[reefer, flatbed]");
        user.getHaulType().updateHaulTypeList(false, "reefer");
        user.getHaulType().updateHaulTypeList(true, "van");
        // Removing "reefer" leaves "flatbed", and "van" is appended after it.
        assertEquals(Arrays.asList("flatbed", "van"), user.getHaulType().getList());
        // The map has 7 entries while only two types are chosen, so it holds more than the
        // selected types.
        assertEquals(7, user.getHaulType().getHashMap().size());
        assertTrue(user.getHaulType().isVan() && user.getHaulType().isFlatbed() && !user.getHaulType().isReefer());
    }
}
