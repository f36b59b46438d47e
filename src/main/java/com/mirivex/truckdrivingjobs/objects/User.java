/*
 * Stores profile answers in plain fields, with Endorsement and HaulType as maps over identifiers
 * from resource arrays and ApiLinks parsed from JSON text. String setters convert server or stored
 * text: dates parse as UTC calendars, and selections start empty, then mark each listed
 * identifier. getUserJSONObject and getUserQueryStringForWebView turn the profile back into a
 * request body or query, with keys read from string resources. The selections and keys go through
 * TDJ.getContext(), so a User can be built only after the application's onCreate has set that
 * context.
 */
package com.mirivex.truckdrivingjobs.objects;

import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's profile. A new User is "no user": it has no id until the server has registered it.
 * The getters that screens dereference on a fresh User give defaults instead of null.
 */
public class User {
    private Integer id;
    private String firstName;
    private String lastName;
    private String email;
    private String clientId;
    /**
     * Defaults to 0 rather than null, so it is sent as 0 for a user that never set it.
     */
    private Integer siteId = 0;
    private Calendar createdAt;
    private Calendar updatedAt;
    private String streetAddress;
    private String city;
    private String state;
    private String zip;
    private Calendar dateOfBirth;
    private String phone;
    private String phoneCell;
    /**
     * Must stay non-null: getUserJSONObject unboxes it to choose "Yes" or "No".
     */
    private Boolean driversLicenseClassA = false;
    private String cdlNumber;
    private String hazmat;
    private String cdlState;
    // -1 means the question was not answered
    private Integer tickets = -1;
    /**
     * Starts as "" rather than null; its getter also maps a null set later to "".
     */
    private String yearsOtrExp = "";
    private String driverType = "";
    private String drivingExperience;
    /**
     * Built with the User, reading its identifier array through the application context.
     */
    private Endorsement endorsement = new Endorsement();
    private HaulType haulType = new HaulType();
    private String teamSolo = "";
    /**
     * Same rule as driversLicenseClassA: getUserJSONObject unboxes it.
     */
    private Boolean leasePurchase = false;
    private String currentlyEmployed;
    private String emp0City;
    private String emp0State;
    private String emp0FromDate;
    private String emp0ToDate;
    private String emp0Phone;
    private String dui;
    private String felony;
    private String misdemeanor;
    private String accidents;
    /**
     * Links from null text, so update stays null until setApiLinks reads a server value.
     */
    private ApiLinks apiLinks = new ApiLinks(null);
    private Boolean jobAlerts = false;

    public boolean isNull() {
        return id == null;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    /**
     * Integer.valueOf throws NumberFormatException for null or for text that is not a decimal
     * integer.
     */
    public void setId(String id) { this.id = Integer.valueOf(id); }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }

    public Integer getSiteId() { return siteId; }
    public void setSiteId(int siteId) { this.siteId = siteId; }

    /**
     * Unreadable text leaves no date, and getCreatedAtString then returns "".
     */
    public void setCreatedAt(String createdAt) { this.createdAt = getCalendarObjectFromString(createdAt); }
    public String getCreatedAtString() { return parseDateFromCalendarObject(createdAt); }

    public Calendar getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = getCalendarObjectFromString(updatedAt); }
    public String getUpdatedAtString() { return parseDateFromCalendarObject(updatedAt); }

    public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = getCalendarObjectFromString(dateOfBirth); }
    public String getDateOfBirthString() { return parseDateFromCalendarObject(dateOfBirth); }

    public String getStreetAddress() { return streetAddress; }
    public void setStreetAddress(String streetAddress) { this.streetAddress = streetAddress; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getPhoneCell() { return phoneCell; }
    public void setPhoneCell(String phoneCell) { this.phoneCell = phoneCell; }

    public Boolean getDriversLicenseClassA() { return driversLicenseClassA; }
    public void setDriversLicenseClassA(Boolean driversLicenseClassA) { this.driversLicenseClassA = driversLicenseClassA; }

    public String getCdlNumber() { return cdlNumber; }
    public void setCdlNumber(String cdlNumber) { this.cdlNumber = cdlNumber; }

    public String getHazmat() { return hazmat; }
    public void setHazmat(String hazmat) { this.hazmat = hazmat; }

    public String getCdlState() { return cdlState; }
    public void setCdlState(String cdlState) { this.cdlState = cdlState; }

    public Integer getTickets() { return tickets; }
    /**
     * Takes an int, so it cannot put the field back to null.
     */
    public void setTickets(int tickets) { this.tickets = tickets; }

    /**
     * A label of R.array.otrExperience, or "" when not answered.
     */
    public String getYearsOtrExp() { return yearsOtrExp == null ? "" : yearsOtrExp; }
    /**
     * Stores null as given; getYearsOtrExp turns it into "" on the way out.
     */
    public void setYearsOtrExp(String yearsOtrExp) { this.yearsOtrExp = yearsOtrExp; }

    /**
     * An identifier of R.array.driverTypeIdentifierArray, or "" when not answered.
     */
    public String getDriverType() { return driverType == null ? "" : driverType; }
    public void setDriverType(String driverType) { this.driverType = driverType; }

    public String getDrivingExperience() { return drivingExperience; }
    public void setDrivingExperience(String drivingExperience) { this.drivingExperience = drivingExperience; }

    public Endorsement getEndorsement() { return endorsement; }

    /**
     * Reads both the server's value ("hazmat,tanker") and the stored list text ("[hazmat, tanker]").
     */
    public void setEndorsement(String endorsement) {
        // A fresh Endorsement comes first, so identifiers missing from the text end up unselected;
        // null text selects none.
        this.endorsement = new Endorsement();
        this.endorsement.setFromText(endorsement);
    }

    public HaulType getHaulType() { return haulType; }

    public void setHaulType(String haulType) {
        this.haulType = new HaulType();
        // Same reset-then-mark steps as setEndorsement, over the haul type identifiers.
        this.haulType.setFromText(haulType);
    }

    /**
     * An identifier of R.array.teamSoloIdentifierArray, or "" when not answered.
     */
    public String getTeamSolo() { return teamSolo == null ? "" : teamSolo; }
    public void setTeamSolo(String teamSolo) { this.teamSolo = teamSolo; }

    public Boolean getLeasePurchase() { return leasePurchase; }
    public void setLeasePurchase(Boolean leasePurchase) { this.leasePurchase = leasePurchase; }

    public String getCurrentlyEmployed() { return currentlyEmployed; }
    public void setCurrentlyEmployed(String currentlyEmployed) { this.currentlyEmployed = currentlyEmployed; }

    public String getEmp0City() { return emp0City; }
    public void setEmp0City(String emp0City) { this.emp0City = emp0City; }

    public String getEmp0State() { return emp0State; }
    public void setEmp0State(String emp0State) { this.emp0State = emp0State; }

    public String getEmp0FromDate() { return emp0FromDate; }
    public void setEmp0FromDate(String emp0FromDate) { this.emp0FromDate = emp0FromDate; }

    public String getEmp0ToDate() { return emp0ToDate; }
    public void setEmp0ToDate(String emp0ToDate) { this.emp0ToDate = emp0ToDate; }

    public String getEmp0Phone() { return emp0Phone; }
    public void setEmp0Phone(String emp0Phone) { this.emp0Phone = emp0Phone; }

    public String getDui() { return dui; }
    public void setDui(String dui) { this.dui = dui; }

    public String getFelony() { return felony; }
    public void setFelony(String felony) { this.felony = felony; }

    public String getMisdemeanor() { return misdemeanor; }
    public void setMisdemeanor(String misdemeanor) { this.misdemeanor = misdemeanor; }

    public String getAccidents() { return accidents; }
    public void setAccidents(String accidents) { this.accidents = accidents; }

    public ApiLinks getApiLinks() { return apiLinks; }
    /**
     * Null text gives empty links; text that is not JSON or lacks "update" leaves update null.
     */
    public void setApiLinks(String apiLinksJSONString) { this.apiLinks = new ApiLinks(apiLinksJSONString); }

    public Boolean getJobAlerts() { return jobAlerts; }
    public void setJobAlerts(Boolean jobAlerts) { this.jobAlerts = jobAlerts; }

    /**
     * The profile as UserProfileRequestTask posts it. The keys are the ones its response parser
     * reads, so a profile sent and answered back comes out the same.
     */
    public JSONObject getUserJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a user without an id, or any
            // null field, is sent without that key.
            json.put(key(R.string.id), id);
            json.put(key(R.string.firstName), firstName);
            json.put(key(R.string.lastName), lastName);
            json.put(key(R.string.email), email);
            json.put(key(R.string.clientId), clientId);
            json.put(key(R.string.siteId), siteId);
            json.put(key(R.string.address), streetAddress);
            json.put(key(R.string.city), city);
            json.put(key(R.string.state), state);
            json.put(key(R.string.zip), zip);
            json.put(key(R.string.phone), phone);
            // Sent as "Yes" or "No" text, not as a JSON boolean.
            json.put(key(R.string.driversLicenseClassA), driversLicenseClassA ? "Yes" : "No");
            // Unanswered is sent as -1.
            json.put(key(R.string.tickets), tickets);
            // Goes through the getters, so an unanswered value goes out as "".
            json.put(key(R.string.yearsOtrExp), getYearsOtrExp());
            json.put(key(R.string.driverType), getDriverType());
            // Joined without spaces, for example "hazmat,tanker", the server form that
            // setEndorsement reads back.
            json.put(key(R.string.endorsement), String.join(",", endorsement.getList()));
            json.put(key(R.string.haulType), String.join(",", haulType.getList()));
            json.put(key(R.string.teamSolo), getTeamSolo());
            json.put(key(R.string.leasePurchase), leasePurchase ? "Yes" : "No");
            // Sent as a JSON boolean, unlike the Yes/No fields above.
            json.put(key(R.string.jobAlerts), jobAlerts);
        } catch (JSONException e) {
            // On failure the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The user's contact details as a query, so that a job page opened in a Custom Tab can fill in
     * its application form. "" when there is no user.
     */
    public String getUserQueryStringForWebView() {
        // A User without an id yields "" rather than the bare "?" an empty query would give.
        if (isNull()) return "";
        // HashMap order is not fixed, so the pairs can come in any order, and getPostDataString
        // leaves out keys whose value is null.
        HashMap<String, String> query = new HashMap<>();
        query.put(key(R.string.firstName), firstName);
        query.put(key(R.string.lastName), lastName);
        query.put(key(R.string.email), email);
        query.put(key(R.string.phone), phone);
        query.put(key(R.string.zip), zip);
        return TDJ.getQueryString(query);
    }

    private static String key(int resId) {
        // Needs the context TDJ.onCreate sets; before that, getContext returns null.
        return TDJ.getContext().getString(resId);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" (or with a "T" between date and time) as UTC. Null, empty or
     * unreadable text gives no date.
     */
    public Calendar getCalendarObjectFromString(String date) {
        if (date == null || date.equals("")) return null;
        // A new format each call, since SimpleDateFormat keeps parse state and is not safe to
        // share between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // parse(String) need not use the whole text, so a suffix after the seconds, such as
            // fractional seconds or a zone letter, is ignored.
            calendar.setTime(format.parse(date.replace("T", " ")));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the calendar's own zone, or "" for no date.
     */
    public String parseDateFromCalendarObject(Calendar calendar) {
        // No date gives "", matching the no-date result of getCalendarObjectFromString.
        if (calendar == null) return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats in the calendar's zone, so a UTC calendar from getCalendarObjectFromString gives
        // back its input's date and time.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Which of a fixed set of identifiers are chosen. Every identifier is always in the map.
     */
    public static class Selection {
        /**
         * Insertion order follows the resource array, so getList lists identifiers in that order
         * whatever order the text had: with an array of hazmat then tanker, the text
         * "tanker,hazmat" gives [hazmat, tanker].
         */
        private final LinkedHashMap<String, Boolean> selected = new LinkedHashMap<>();

        Selection(int identifierArray) {
            for (String identifier : TDJ.getContext().getResources().getStringArray(identifierArray)) {
                selected.put(identifier, false);
            }
        }

        /**
         * A copy, so changing it does not change the selection; the array order is not kept.
         */
        public HashMap<String, Boolean> getHashMap() {
            return new HashMap<>(selected);
        }

        /**
         * The chosen identifiers; its toString() is the text stored in the database.
         */
        public ArrayList<String> getList() {
            ArrayList<String> list = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : selected.entrySet()) {
                if (entry.getValue()) list.add(entry.getKey());
            }
            return list;
        }

        void update(Boolean value, String identifier) {
            // Identifiers outside the array are ignored, so the map keeps exactly the fixed set.
            if (selected.containsKey(identifier)) selected.put(identifier, value);
        }

        /**
         * Only marks identifiers true and never clears them, so callers start from a fresh
         * Selection.
         */
        void setFromText(String text) {
            if (text == null) return;
            // Brackets are stripped and each piece trimmed: "[hazmat, tanker]" yields hazmat and
            // tanker. "[]" yields one empty piece, which update ignores unless the array holds an
            // empty identifier.
            for (String identifier : text.replace("[", "").replace("]", "").split(",")) {
                update(true, identifier.trim());
            }
        }

        boolean isSelected(String identifier) {
            // Boolean.TRUE.equals gives false for an unknown identifier, where get returns null.
            return Boolean.TRUE.equals(selected.get(identifier));
        }
    }

    public static class Endorsement extends Selection {
        Endorsement() {
            super(R.array.endorsementIndentifierArray);
        }

        public void updateEndorsementList(Boolean value, String identifier) {
            update(value, identifier);
        }

        /**
         * False unless "hazmat" is one of the array's identifiers and is selected.
         */
        public boolean isHazmat() { return isSelected("hazmat"); }

        public boolean isTanker() { return isSelected("tanker"); }
    }

    public static class HaulType extends Selection {
        HaulType() {
            super(R.array.haulTypeIdentifierArray);
        }

        public void updateHaulTypeList(Boolean value, String identifier) {
            update(value, identifier);
        }

        /**
         * Each is false unless its literal is an identifier in the haul type array.
         */
        public boolean isVan() { return isSelected("van"); }

        public boolean isFlatbed() { return isSelected("flatbed"); }

        public boolean isReefer() { return isSelected("reefer"); }
    }

    /**
     * Links the server hands out with a profile; update is where later profile posts go. The
     * toString() form is what setApiLinks reads back.
     */
    public static class ApiLinks {
        public String update;

        ApiLinks(String apiLinksJSONString) {
            if (apiLinksJSONString == null) return;
            try {
                // getString throws when "update" is missing, and the constructor throws when the
                // text is not a JSON object; the catch leaves update null.
                this.update = new JSONObject(apiLinksJSONString).getString("update");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                // A null update removes the key, giving "{}"; setApiLinks on that text leaves
                // update null again.
                json.put("update", this.update);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
