/*
 * Holds one job listing as public fields, plus the date handling around them. The set* methods
 * turn date strings into UTC Calendars through getCalendarObjectFromString. The get* methods
 * format those calendars back to text through parseDateFromCalendarObject. getTimeSincePost and
 * getTimeSinceApply turn the post or application date into a short upper-case label relative to
 * now. A null or cleared application date means no application, which hasApplied checks before
 * getApplicationDate formats anything; apply links arrive as a JSON string and are parsed into the
 * inner ApiLinks object.
 */
package com.mirivex.truckdrivingjobs.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Job {
    public String id;
    public String companyName;
    public String companyId;
    public String headline;
    public String phone;
    public String url;
    public Calendar datePost;
    public Calendar dateExpire;
    public String descriptionSummary;
    public String description;

    /**
     * Boxed so that null can mean the value was never set, which isNull relies on.
     */
    public Boolean isActive;

    public String email;

    public String city;
    public String zip;
    public String state;
    public String longitude;
    public String latitude;
    public String area;

    public Calendar createdAt;
    public Calendar updatedAt;
    public Calendar deletedAt;

    public String siteId;
    public String campaignId;
    public String guid;
    /**
     * Stays null until setApplicationDate runs; an empty input leaves a cleared calendar instead,
     * which hasApplied also reads as no application.
     */
    public Calendar applicationDate;

    public ApiLinks apiLinks;

    public String fullUrl;
    public String webView;

    // Public Methods ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isNull() {
        // True only when all 28 fields are null, as on a freshly built Job; a field added to the
        // class and left out here would be ignored by this test.
        return  (id == null) && (companyName == null) && (companyId == null)
                && (headline == null) && (phone == null) && (url == null) && (datePost == null)
                && (dateExpire == null) && (descriptionSummary == null) && (description == null)
                && (isActive == null) && (email == null) && (city == null) && (zip == null)
                && (state == null) && (longitude == null) && (latitude == null) && (area == null)
                && (createdAt == null) && (updatedAt == null) && (deletedAt == null)
                && (siteId == null) && (campaignId == null) && (guid == null)
                && (applicationDate == null) && (apiLinks == null) && (fullUrl == null) && (webView == null);
    }

    public void setDatePost(String date){
        // Only the leading yyyy-MM-dd part of the input counts, so the calendar lands on midnight
        // UTC of that day; the same holds for the other date setters below.
        this.datePost = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public void setDateExpire(String date){
        this.dateExpire = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public void setDateCreatedAt(String date){
        this.createdAt = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public void setDateUpdatedAt(String date){
        this.updatedAt = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public void setDateDeletedAt(String date){
        this.deletedAt = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public void setApplicationDate(String date){
        // Null or empty input skips parsing: clear() unsets every calendar field, so hasApplied
        // returns false instead of reading a date.
        if (date == null || date.equals("")) {
            this.applicationDate = Calendar.getInstance();
            this.applicationDate.clear();
        }
        else this.applicationDate = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public String getDatePost() {
        return this.parseDateFromCalendarObject(this.datePost);
    }

    public String getDateExpire() {
        return this.parseDateFromCalendarObject(this.dateExpire);
    }

    public String getDateCreatedAt(){
        return this.parseDateFromCalendarObject(this.createdAt);
    }

    public String getDateUpdatedAt(){
        return this.parseDateFromCalendarObject(this.updatedAt);
    }

    public String getDateDeletedAt(){
        return this.parseDateFromCalendarObject(this.deletedAt);
    }

    public String getApplicationDate(){
        // Returns an empty string while hasApplied is false, so a cleared calendar never reaches
        // the formatter.
        return hasApplied() ? this.parseDateFromCalendarObject(this.applicationDate) : "";
    }

    /**
     * Precondition: datePost is non-null, or the first get below throws NullPointerException. The
     * post date and the current time are both copied field by field into GMT calendars, so year,
     * month and day-of-year are compared in one time zone.
     */
    public String getTimeSincePost() {
        Date currentTime = new Date();
        Calendar datePostCalendarObject = this.datePost;

        GregorianCalendar datePostTimezoneCalendarObject = new GregorianCalendar();
        datePostTimezoneCalendarObject.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The fields are read in datePost's own zone, UTC when it came from setDatePost, and set
        // unchanged on the GMT calendar.
        datePostTimezoneCalendarObject.set(
            datePostCalendarObject.get(Calendar.YEAR),
            datePostCalendarObject.get(Calendar.MONTH),
            datePostCalendarObject.get(Calendar.DATE),
            datePostCalendarObject.get(Calendar.HOUR_OF_DAY),
            datePostCalendarObject.get(Calendar.MINUTE),
            datePostCalendarObject.get(Calendar.SECOND));

        Calendar currentTimeCalendarObject = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        currentTimeCalendarObject.setTime(currentTime);

        GregorianCalendar currentTimeTimezoneCalendarObject = new GregorianCalendar();
        currentTimeTimezoneCalendarObject.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentTimeTimezoneCalendarObject.set(
            currentTimeCalendarObject.get(Calendar.YEAR),
            currentTimeCalendarObject.get(Calendar.MONTH),
            currentTimeCalendarObject.get(Calendar.DATE),
            currentTimeCalendarObject.get(Calendar.HOUR_OF_DAY),
            currentTimeCalendarObject.get(Calendar.MINUTE),
            currentTimeCalendarObject.get(Calendar.SECOND));

        // A post from another year shows its full date. Otherwise month and day-of-year decide the
        // label.
        int postMonth  = datePostTimezoneCalendarObject.get(Calendar.MONTH);
        int nowMonth   = currentTimeTimezoneCalendarObject.get(Calendar.MONTH);
        int postDay    = datePostTimezoneCalendarObject.get(Calendar.DAY_OF_YEAR);
        int nowDay     = currentTimeTimezoneCalendarObject.get(Calendar.DAY_OF_YEAR);

        Locale defaultLocale = Locale.getDefault();
        currentTimeCalendarObject.setTimeZone(TimeZone.getDefault());
        if (datePostTimezoneCalendarObject.get(Calendar.YEAR) != currentTimeTimezoneCalendarObject.get(Calendar.YEAR)) {
            return String.format(defaultLocale, "%1$tb %1$te, %1$tY", datePostTimezoneCalendarObject).toUpperCase();
        }
        // The current month is later than the post month. With postDay 40 and nowDay 45 the gap is
        // 5 and the label is "5 DAYS AGO"; a gap above 7 gives the upper-cased month abbreviation
        // and day without the year.
        if (nowMonth - postMonth > 0) {
            int timeDay;
            timeDay = nowDay - postDay;
            if (timeDay > 7) {
                return String.format(defaultLocale, "%1$tb %1$te", datePostTimezoneCalendarObject).toUpperCase();
            } else if (timeDay == 1) {
                // The leading space in this label and in " TODAY" is part of the returned text.
                return " YESTERDAY";
            } else {
                return timeDay + " DAYS AGO";
            }
        } else {
            // Same month, or a post month after the current one. A gap of 0 is today, 1 is
            // yesterday, and anything larger is a plain day count with no cap: postDay 3 and
            // nowDay 28 give "25 DAYS AGO".
            int timeDay;
            timeDay = nowDay - postDay;
            if (timeDay > 1) {
                return timeDay + " DAYS AGO";
            } else if (timeDay == 0) {
                return " TODAY";
            } else if (timeDay == 1) {
                return " YESTERDAY";
            } else {
                // A negative gap, a post dated after today, lands here. The label then includes
                // the year.
                return String.format(defaultLocale, "%1$tb %1$te, %1$tY", datePostTimezoneCalendarObject).toUpperCase();
            }
        }
    }

    /**
     * Same branches and labels as getTimeSincePost, read from applicationDate instead; a null
     * applicationDate throws NullPointerException at the first get.
     */
    public String getTimeSinceApply() {
        Date currentTime = new Date();
        Calendar datePostCalendarObject = this.applicationDate;

        GregorianCalendar datePostTimezoneCalendarObject = new GregorianCalendar();
        datePostTimezoneCalendarObject.setTimeZone(TimeZone.getTimeZone("GMT"));
        datePostTimezoneCalendarObject.set(
                datePostCalendarObject.get(Calendar.YEAR),
                datePostCalendarObject.get(Calendar.MONTH),
                datePostCalendarObject.get(Calendar.DATE),
                datePostCalendarObject.get(Calendar.HOUR_OF_DAY),
                datePostCalendarObject.get(Calendar.MINUTE),
                datePostCalendarObject.get(Calendar.SECOND));

        Calendar currentTimeCalendarObject = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        currentTimeCalendarObject.setTime(currentTime);

        GregorianCalendar currentTimeTimezoneCalendarObject = new GregorianCalendar();
        currentTimeTimezoneCalendarObject.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentTimeTimezoneCalendarObject.set(
                currentTimeCalendarObject.get(Calendar.YEAR),
                currentTimeCalendarObject.get(Calendar.MONTH),
                currentTimeCalendarObject.get(Calendar.DATE),
                currentTimeCalendarObject.get(Calendar.HOUR_OF_DAY),
                currentTimeCalendarObject.get(Calendar.MINUTE),
                currentTimeCalendarObject.get(Calendar.SECOND));

        int postMonth  = datePostTimezoneCalendarObject.get(Calendar.MONTH);
        int nowMonth   = currentTimeTimezoneCalendarObject.get(Calendar.MONTH);
        int postDay    = datePostTimezoneCalendarObject.get(Calendar.DAY_OF_YEAR);
        int nowDay     = currentTimeTimezoneCalendarObject.get(Calendar.DAY_OF_YEAR);

        Locale defaultLocale = Locale.getDefault();
        currentTimeCalendarObject.setTimeZone(TimeZone.getDefault());
        if (datePostTimezoneCalendarObject.get(Calendar.YEAR) != currentTimeTimezoneCalendarObject.get(Calendar.YEAR)) {
            return String.format(defaultLocale, "%1$tb %1$te, %1$tY", datePostTimezoneCalendarObject).toUpperCase();
        }
        if (nowMonth - postMonth > 0) {
            int timeDay;
            timeDay = nowDay - postDay;
            if (timeDay > 7) {
                return String.format(defaultLocale, "%1$tb %1$te", datePostTimezoneCalendarObject).toUpperCase();
            } else if (timeDay == 1) {
                return " YESTERDAY";
            } else {
                return timeDay + " DAYS AGO";
            }
        } else {
            int timeDay;
            timeDay = nowDay - postDay;
            if (timeDay > 1) {
                return timeDay + " DAYS AGO";
            } else if (timeDay == 0) {
                return " TODAY";
            } else if (timeDay == 1) {
                return " YESTERDAY";
            } else {
                return String.format(defaultLocale, "%1$tb %1$te, %1$tY", datePostTimezoneCalendarObject).toUpperCase();
            }
        }
    }

    public void setApiLinks(String applyJSONString) {
        this.apiLinks = new ApiLinks(applyJSONString);
    }

    /**
     * isSet turns true for every field once any get() has run on the calendar. getApplicationDate
     * reads the calendar only when it holds a date; getTimeSinceApply calls get().
     */
    public boolean hasApplied() {
        // If there are no dates then the user must not have applied
        if (this.applicationDate == null) {
            return false;
        } else {
            // If there are fields set for the date with seconds and year then there is a user application date
            return this.applicationDate.isSet(Calendar.YEAR) && this.applicationDate.isSet(Calendar.SECOND);
        }
    }

    /**
     * Builds yyyy-MM-dd HH:mm:ss from the calendar's fields in the calendar's own time zone; for
     * calendars from the setters above, the time part reads 00:00:00.
     */
    public String parseDateFromCalendarObject(Calendar calendarObject) {
        try {
            int year = calendarObject.get(Calendar.YEAR);
            int month = calendarObject.get(Calendar.MONTH);
            int day = calendarObject.get(Calendar.DAY_OF_MONTH);
            int hour = calendarObject.get(Calendar.HOUR_OF_DAY);
            int min = calendarObject.get(Calendar.MINUTE);
            int sec = calendarObject.get(Calendar.SECOND);

            // Calendar.MONTH is zero-based, hence the +1: a month field of 0 prints as "01".
            return String.valueOf(year) + "-"
                    + String.format("%02d", (month + 1)) + "-"
                    + String.format("%02d", day) + " "
                    + String.format("%02d", hour) + ":"
                    + String.format("%02d", min) + ":"
                    + String.format("%02d", sec);
        }
        catch (Exception e) {
            // Any exception, such as a null calendar, yields an empty string rather than
            // propagating.
            return "";
        }
    }

    /**
     * SimpleDateFormat.parse(String) stops once the pattern is matched and ignores the rest of the
     * text. A time after the date is therefore dropped, and the result is midnight of that day in
     * timeZone.
     */
    public Calendar getCalendarObjectFromString(String date, TimeZone timeZone) {
        // Replace the ISO "T" separator between date and time with a space
        date = date.replace("T", " ");

        Date result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(timeZone);

        try {
            result = format.parse(date);
        } catch (ParseException e) {
            // something has gone terribly wrong at this point
            e.printStackTrace();
            // On a parse failure the result is the current moment in the default time zone, not a
            // date from the input and not in timeZone.
            return Calendar.getInstance();
        }

        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(result);

        return cal;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Job; setApiLinks builds it
     * from a JSON object string with string values under "show" and "apply".
     */
    public class ApiLinks {
        public String show;
        public String apply;

        public ApiLinks(String applyLinksJSONString) {
            setPropertiesFromJSONArray(applyLinksJSONString);
        }

        @Override
        public String toString() {
            // A null field leaves its key out, since org.json's put with a null value removes the
            // mapping.
            JSONObject json = new JSONObject();
            try {
                json.put("show",  this.show);
                json.put("apply", this.apply);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        private void setPropertiesFromJSONArray(String applyLinksJSONString) {
            try {
                JSONObject jsonContainer = new JSONObject(applyLinksJSONString);
                // show is assigned before apply is read, so a missing "apply" leaves show filled
                // and apply null; invalid JSON leaves both null after the stack trace is printed.
                this.show = jsonContainer.getString("show");
                this.apply = jsonContainer.getString("apply");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
