/*
 * Holds one post's fields as public data and converts between text and typed values on the way in
 * and out. The date setters parse "yyyy-MM-dd HH:mm:ss" text (a "T" separator is allowed) into
 * Calendars, reading the Gmt ones as UTC, and the string getters format them back in the same
 * pattern. Topic and related-post lists arrive as bracketed comma text and are kept as int arrays.
 * getHoursSinceArticle reads its value back through the GMT string getter, so dateGmt must be set
 * before it is called.
 */
package com.mirivex.truckdrivingjobs.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Article {
    public String ID;
    /**
     * Starts false rather than null so that isNull, equals and hashCode can read it as a boolean.
     */
    public Boolean deleted = false;
    /**
     * Set by setDate, which parses the text in the default time zone.
     */
    public Calendar date;
    /**
     * Set by setDateGmt in UTC, and read back as text by getHoursSinceArticle.
     */
    public Calendar dateGmt;
    public String guid;
    public Calendar modified;
    public Calendar modifiedGmt;
    public String slug;

    public String type;

    public String link;
    public String title;
    public String content;
    public String excerpt;
    public String author;
    public String featuredMedia;
    public String commentStatus;
    public String pingStatus;
    public String sticky;
    public String format;
    public String categories;
    public String tags;
    /**
     * Filled by setTopics from bracketed comma text such as "[3,5,8]", and written back in that
     * form by topicsAsString.
     */
    public int[] topics;
    /**
     * Uses the same bracketed text format as topics, through setRelatedPosts and
     * relatedPostsAsString.
     */
    public int[] relatedPosts;
    /**
     * Holds raw JSON object text; FeaturedMedia.getFeaturedMediaInfoUrl parses it and reads its
     * "wp:featuredmedia" array.
     */
    public String links;

    /**
     * True only when every field checked below is null and deleted is still false.
     */
    public boolean isNull() {
        return (this.ID == null
                && this.date == null
                && this.dateGmt == null
                && this.guid == null
                && this.modified == null
                && this.modifiedGmt == null
                && this.slug == null
                && this.type == null
                && this.link == null
                && this.title == null
                && this.content == null
                && this.excerpt == null
                && this.author == null
                && this.featuredMedia == null
                && this.commentStatus == null
                && this.pingStatus == null
                && this.sticky == null
                && this.format == null
                && this.categories == null
                && this.tags == null
                && this.topics == null
                && !this.deleted
                && this.links == null
        );
    }

    /**
     * The text is parsed in the default zone; for unparseable text the field gets the current time
     * instead (see convertStringToDate).
     */
    public void setDate(String date) {
        this.date = convertStringToDate(date);
    }

    /**
     * The same text is read as UTC, so "12:00:00" here means noon UTC, whatever the default zone
     * is.
     */
    public void setDateGmt(String date) {
        this.dateGmt = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    public void setDateModified(String date) {
        this.modified = convertStringToDate(date);
    }

    public void setDateModifiedGmt(String date) {
        this.modifiedGmt = getCalendarObjectFromString(date, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Each string getter formats through parseDateFromCalendarObject and yields "" when its field
     * is null.
     */
    public String getDateString() {
        return parseDateFromCalendarObject(this.date);
    }

    public String getDateGmtString() {
        return parseDateFromCalendarObject(this.dateGmt);
    }

    public String getDateModifiedString() {
        return parseDateFromCalendarObject(this.modified);
    }

    public String getDateModifiedGmtString() {
        return parseDateFromCalendarObject(this.modifiedGmt);
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:ss" from the calendar's own fields, so the text is in that
     * calendar's time zone. Calendar.MONTH is zero-based, hence the +1: month index 0, day 5, hour
     * 7, minute 3 and second 9 give "-01-05 07:03:09" after the year. A null calendar throws
     * inside the try and yields "".
     */
    public String parseDateFromCalendarObject(Calendar calendar) {
        try {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            String date = String.valueOf(year) + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
            String time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
            return date + " " + time;
        } catch (Exception e) {
            return "";
        }
    }

    public Calendar convertStringToDate(String passedDate) {
        // Turns an ISO-style "T" separator into a space so the text fits the pattern below; every
        // "T" in the string is replaced.
        passedDate = passedDate.replace("T", " ");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date dateObj = null;
        try {
            // No zone is set on the format, so the text is read in the default time zone.
            dateObj = simpleDateFormat.parse(passedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text yields the current time rather than null, so callers still get a
            // Calendar for bad text.
            return Calendar.getInstance();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateObj);

        return calendar;
    }

    public Calendar getCalendarObjectFromString(String passedDate, TimeZone timeZone) {
        passedDate = passedDate.replace("T", " ");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Setting the zone on the parser makes it read the text in timeZone instead of the default
        // zone. The returned Calendar uses the same zone, so its fields read back as written.
        simpleDateFormat.setTimeZone(timeZone);
        java.util.Date dateObj = null;
        try {
            dateObj = simpleDateFormat.parse(passedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // As in convertStringToDate, bad text gives the current time, here in the default zone
            // rather than timeZone.
            return Calendar.getInstance();
        }

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(dateObj);

        return calendar;
    }

    /**
     * Counts whole hours from dateGmt to now, truncated toward zero. An article 90 minutes old
     * gives a 5,400,000 ms difference, which becomes 1. Future dates give negative values.
     */
    public int getHoursSinceArticle() {
        // Going through the formatted string keeps seconds as the finest unit. When dateGmt was
        // set by setDateGmt, the text is in UTC, which matches the GMT parser below.
        String dateString = this.getDateGmtString();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentDate = new Date();
        Date articleDate = null;

        try {
            articleDate = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The article instant and the current instant are each copied field by field into a GMT
        // GregorianCalendar, and the two millisecond values are then subtracted.
        Calendar articleCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        articleCalendar.setTime(articleDate);
        GregorianCalendar articleDateTime = new GregorianCalendar();
        articleDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Calendar.DATE is the same field as DAY_OF_MONTH.
        articleDateTime.set(articleCalendar.get(Calendar.YEAR), articleCalendar.get(Calendar.MONTH),
                articleCalendar.get(Calendar.DATE), articleCalendar.get(Calendar.HOUR_OF_DAY),
                articleCalendar.get(Calendar.MINUTE), articleCalendar.get(Calendar.SECOND));

        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        currentCalendar.setTime(currentDate);
        GregorianCalendar currentDateTime = new GregorianCalendar();
        currentDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentDateTime.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DATE), currentCalendar.get(Calendar.HOUR_OF_DAY),
                currentCalendar.get(Calendar.MINUTE), currentCalendar.get(Calendar.SECOND));
        long diff = currentDateTime.getTimeInMillis() - articleDateTime.getTimeInMillis();

        // Converts milliseconds to hours by dividing by 1000, 60 and 60; the long is narrowed to
        // int only after the divisions.
        return (int) (diff / 1000 / 60 / 60);
    }

    public void setTopics(String topicsString) {
        this.topics = convertStringToIntArray(topicsString);
    }
    public String topicsAsString() {
        return arrayToString(topics);
    }
    public void setRelatedPosts(String relatedPostsString) {
        this.relatedPosts = convertStringToIntArray(relatedPostsString);
    }
    public String relatedPostsAsString() {
        return arrayToString(relatedPosts);
    }
    /**
     * Strips every "[" and "]", splits on commas and parses each piece, so "[3,5,8]" gives
     * {3,5,8}. Pieces are not trimmed, so "[3, 5]" fails on " 5". Both "" and "[]" leave a single
     * empty piece, which also fails and gives an empty array.
     */
    public int[] convertStringToIntArray(String intArrayAsAString) {
        intArrayAsAString = intArrayAsAString.replaceAll("\\[", "").replaceAll("\\]", "");
        String[] items = intArrayAsAString.split(",");

        int[] results = new int[items.length];

        for (int i = 0; i < items.length; i++) {
            try {
                results[i] = Integer.parseInt(items[i]);
            } catch (NumberFormatException nfe) {
                // A failing item makes the whole result an empty array.
                return new int[0];
            }
        }

        return results;
    }

    /**
     * Inverse of convertStringToIntArray: {3,5,8} becomes "[3,5,8]", with the closing bracket
     * added after the last element instead of a comma. Empty and null arrays both give "[]"; the
     * null case comes through the caught NullPointerException.
     */
    public String arrayToString(int[] array) {
        try {
            String returnString = "";
            int length = array.length;
            if (length > 0) {
                returnString = "[";
                for (int i = 0; i < length; i++) {
                    returnString += (i == (length - 1)) ? String.valueOf(array[i]) + "]" : String.valueOf(array[i]) + ",";
                }
            } else {
                returnString = "[]";
            }

            return returnString;
        } catch (java.lang.NullPointerException npe) {
            return "[]";
        }
    }
    /**
     * Two articles are equal when ID and every other compared field match. A nullable field
     * matches only when both sides are null or equals() holds. Calendars compare by instant and
     * calendar settings, time zone included, and topics compare by content through Arrays.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Article)) return false;

        Article article = (Article)obj;
        return (this.ID.equals(article.ID)
                && (this.date == null ? this.date == article.date : this.date.equals(article.date))
                && (this.dateGmt == null ? this.dateGmt == article.dateGmt : this.dateGmt.equals(article.dateGmt))
                && (this.guid == null ? this.guid == article.guid : this.guid.equals(article.guid))
                && (this.modified == null ? this.modified == article.modified : this.modified.equals(article.modified))
                && (this.modifiedGmt == null ? this.modifiedGmt == article.modifiedGmt : this.modifiedGmt.equals(article.modifiedGmt))
                && (this.slug == null ? this.slug == article.slug : this.slug.equals(article.slug))
                && (this.type == null ? this.type == article.type : this.type.equals(article.type))
                && (this.link == null ? this.link == article.link : this.link.equals(article.link))
                && (this.title == null ? this.title == article.title : this.title.equals(article.title))
                && (this.content == null ? this.content == article.content : this.content.equals(article.content))
                && (this.excerpt == null ? this.excerpt == article.excerpt : this.excerpt.equals(article.excerpt))
                && (this.author == null ? this.author == article.author : this.author.equals(article.author))
                && (this.featuredMedia == null ? this.featuredMedia == article.featuredMedia : this.featuredMedia.equals(article.featuredMedia))
                && (this.commentStatus == null ? this.commentStatus == article.commentStatus : this.commentStatus.equals(article.commentStatus))
                && (this.pingStatus == null ? this.pingStatus == article.pingStatus : this.pingStatus.equals(article.pingStatus))
                && (this.sticky == null ? this.sticky == article.sticky : this.sticky.equals(article.sticky))
                && (this.format == null ? this.format == article.format : this.format.equals(article.format))
                && (this.categories == null ? this.categories == article.categories : this.categories.equals(article.categories))
                && (this.tags == null ? this.tags == article.tags : this.tags.equals(article.tags))
                && (this.topics == null ? this.topics == article.topics : Arrays.equals(this.topics, article.topics))
                && (!this.deleted ? this.deleted == article.deleted : this.deleted.equals(article.deleted))
                && (this.links == null ? this.links == article.links : this.links.equals(article.links))
                );
    }

    /**
     * Mixes the same fields as equals, using 23 as both seed and multiplier, with null fields
     * adding 0. topics uses Arrays.hashCode so equal contents hash alike, which keeps it
     * consistent with the Arrays.equals check in equals.
     */
    @Override
    public int hashCode() {
        int hashCode = 23;
        hashCode = 23 * hashCode + this.ID.hashCode();
        hashCode = 23 * hashCode + ((this.date == null) ? 0 : this.date.hashCode());
        hashCode = 23 * hashCode + ((this.dateGmt == null) ? 0 : this.dateGmt.hashCode());
        hashCode = 23 * hashCode + ((this.guid == null) ? 0 : this.guid.hashCode());
        hashCode = 23 * hashCode + ((this.modified == null) ? 0 : this.modified.hashCode());
        hashCode = 23 * hashCode + ((this.modifiedGmt == null) ? 0 : this.modifiedGmt.hashCode());
        hashCode = 23 * hashCode + ((this.slug == null) ? 0 : this.slug.hashCode());
        hashCode = 23 * hashCode + ((this.type == null) ? 0 : this.type.hashCode());
        hashCode = 23 * hashCode + ((this.link == null) ? 0 : this.link.hashCode());
        hashCode = 23 * hashCode + ((this.title == null) ? 0 : this.title.hashCode());
        hashCode = 23 * hashCode + ((this.content == null) ? 0 : this.content.hashCode());
        hashCode = 23 * hashCode + ((this.excerpt == null) ? 0 : this.excerpt.hashCode());
        hashCode = 23 * hashCode + ((this.author == null) ? 0 : this.author.hashCode());
        hashCode = 23 * hashCode + ((this.featuredMedia == null) ? 0 : this.featuredMedia.hashCode());
        hashCode = 23 * hashCode + ((this.commentStatus == null) ? 0 : this.commentStatus.hashCode());
        hashCode = 23 * hashCode + ((this.pingStatus == null) ? 0 : this.pingStatus.hashCode());
        hashCode = 23 * hashCode + ((this.sticky == null) ? 0 : this.sticky.hashCode());
        hashCode = 23 * hashCode + ((this.format == null) ? 0 : this.format.hashCode());
        hashCode = 23 * hashCode + ((this.categories == null) ? 0 : this.categories.hashCode());
        hashCode = 23 * hashCode + ((this.tags == null) ? 0 : this.tags.hashCode());
        hashCode = 23 * hashCode + ((this.topics == null) ? 0 : Arrays.hashCode(this.topics));
        hashCode = 23 * hashCode + ((!this.deleted) ? 0 : this.deleted.hashCode());
        hashCode = 23 * hashCode + ((this.links == null) ? 0 : this.links.hashCode());
        return hashCode;
    }
}
