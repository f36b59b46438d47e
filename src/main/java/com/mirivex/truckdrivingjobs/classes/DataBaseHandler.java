/*
 * Keeps a local SQLite store on Android for job listings, jobs the user applied to, one user
 * profile, articles, companies and featured-media image URLs. Each table has a CREATE TABLE IF NOT
 * EXISTS string built from shared column constants. onCreate runs all of them, and onUpgrade
 * rebuilds five tables while keeping the data in columns that the old and new layouts share.
 * Writers copy an object's fields into ContentValues, look up any existing row by id, then insert
 * or update. Readers fill objects by column position, so each CREATE string's column order must
 * match its reader's indexes. Applying to a job moves its row from jobs into job_history and
 * stamps it with a GMT time.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirivex.truckdrivingjobs.objects.Article;
import com.mirivex.truckdrivingjobs.objects.Company;
import com.mirivex.truckdrivingjobs.objects.FeaturedMedia;
import com.mirivex.truckdrivingjobs.objects.Job;
import com.mirivex.truckdrivingjobs.objects.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class DataBaseHandler extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it makes the framework call
     * onUpgrade on devices that hold a lower stored version. onCreate runs only when no database
     * file exists yet.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "tdj.db";

    // Jobs table name
    private static final String TABLE_JOBS = "jobs";

    /**
     * Primary key name used by every table. It is declared TEXT in jobs and job_history and
     * INTEGER in the user, articles, companies and featured_media tables.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_COMPANY_NAME = "company_name";
    private static final String COLUMN_COMPANY_ID = "company_id";
    private static final String COLUMN_HEADLINE = "headline";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_DATE_POST = "date_post";
    private static final String COLUMN_EXPIRE = "date_expire";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_DESCRIPTION_SUMMARY = "description_summary";
    /**
     * Stored as TEXT and read back with Boolean.parseBoolean, which yields true only for the text
     * "true" in any letter case.
     */
    private static final String COLUMN_IS_ACTIVE = "is_active";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_ZIP = "zip";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_AREA = "area";
    private static final String COLUMN_CREATED_AT = "created_at";
    private static final String COLUMN_UPDATED_AT = "updated_at";
    private static final String COLUMN_DELETED_AT = "deleted_at";
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_CAMPAIGN_ID = "campaign_id";
    private static final String COLUMN_GUID = "guid";
    private static final String COLUMN_APPLICATION_DATE = "application_date";
    /**
     * Holds the toString() text of a links object. Readers hand that text back to the owning
     * object's setApiLinks.
     */
    private static final String COLUMN_API_LINKS = "api_links";
    private static final String COLUMN_FULL_URL = "full_url";
    private static final String COLUMN_WEBVIEW = "webview";

    /**
     * Column order here fixes positions 0 to 27, which getJobById, getJobs, getJobByIdFromHistory
     * and getJobHistory read by index. Adding or moving a column means changing
     * CREATE_JOB_HISTORY_TABLE and all four readers the same way. updateJobToApplied copies rows
     * with SELECT *, so both tables must keep the same order.
     */
    private static final String CREATE_JOBS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_JOBS + "("
            + COLUMN_ID + " TEXT PRIMARY KEY, "
            + COLUMN_COMPANY_NAME + " TEXT, "
            + COLUMN_COMPANY_ID + " TEXT, "
            + COLUMN_HEADLINE + " TEXT, "
            + COLUMN_PHONE + " TEXT, "
            + COLUMN_URL + " TEXT, "
            + COLUMN_DATE_POST + " TEXT, "
            + COLUMN_EXPIRE + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_DESCRIPTION_SUMMARY + " TEXT, "
            + COLUMN_IS_ACTIVE + " TEXT, "
            + COLUMN_EMAIL + " TEXT, "
            + COLUMN_ZIP + " TEXT, "
            + COLUMN_CITY + " TEXT, "
            + COLUMN_STATE + " TEXT, "
            + COLUMN_LONGITUDE + " TEXT, "
            + COLUMN_LATITUDE + " TEXT, "
            + COLUMN_AREA + " TEXT, "
            + COLUMN_CREATED_AT + " TEXT, "
            + COLUMN_UPDATED_AT + " TEXT, "
            + COLUMN_DELETED_AT + " TEXT, "
            + COLUMN_SITE_ID + " TEXT, "
            + COLUMN_CAMPAIGN_ID + " TEXT, "
            + COLUMN_GUID + " TEXT, "
            + COLUMN_APPLICATION_DATE + " TEXT, "
            + COLUMN_API_LINKS + " TEXT, "
            + COLUMN_FULL_URL + " TEXT, "
            + COLUMN_WEBVIEW + " TEXT )";

    // User table name
    private static final String TABLE_USER = "user";
    /**
     * Column names specific to the user table. The user table also reuses the shared id, email,
     * city, state, zip, phone, site, timestamp and api-link names declared above.
     */
    private static final String COLUMN_FIRST_NAME = "first_name";
    private static final String COLUMN_LAST_NAME = "last_name";
    private static final String COLUMN_CLIENT_ID = "client_id";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_DATE_OF_BIRTH = "dob";
    private static final String COLUMN_PHONE_CELL = "phone_cell";
    private static final String COLUMN_DRIVERS_LICENSE_CLASS_A = "drivers_license_class_a";
    private static final String COLUMN_CDL_NUMBER = "cdl_number";
    private static final String COLUMN_HAZMAT = "hazmat";
    private static final String COLUMN_CDL_STATE = "cdl_state";
    private static final String COLUMN_TICKETS = "tickets";
    private static final String COLUMN_YEARS_OTR_EXP = "years_otr_exp";
    private static final String COLUMN_DRIVER_TYPE = "driver_type";
    private static final String COLUMN_DRIVING_EXPERIENCE = "driving_experience";
    private static final String COLUMN_ENDORSEMENT = "endorsement";
    private static final String COLUMN_HAUL_TYPE = "haul_type";
    private static final String COLUMN_TEAM_SOLO = "team_solo";
    private static final String COLUMN_LEASE_PURCHASE = "lease_purchase";
    private static final String COLUMN_CURRENTLY_EMPLOYED = "currently_employed";
    private static final String COLUMN_EMP0_CITY = "emp0_city";
    private static final String COLUMN_EMP0_STATE = "emp0_state";
    private static final String COLUMN_EMP0_FROM_DATE = "emp0_from_date";
    private static final String COLUMN_EMP0_TO_DATE = "emp0_to_date";
    private static final String COLUMN_EMP0_PHONE = "emp0_phone";
    private static final String COLUMN_DUI = "dui";
    private static final String COLUMN_FELONY = "felony";
    private static final String COLUMN_MISDEMEANOR = "misdemeanor";
    private static final String COLUMN_ACCIDENTS = "accidents";
    private static final String COLUMN_JOB_ALERTS = "job_alerts";

    /**
     * Column positions 0 to 38 here are the indexes getUser reads, for example tickets at 19 and
     * job_alerts at 38. Tickets is the only INTEGER column besides _id. In practice the table
     * holds one row: addNewUser inserts only when getUser finds no row at all.
     */
    private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_FIRST_NAME + " TEXT, "
            + COLUMN_LAST_NAME + " TEXT, "
            + COLUMN_EMAIL + " TEXT, "
            + COLUMN_CLIENT_ID + " TEXT, "
            + COLUMN_SITE_ID + " TEXT, "
            + COLUMN_CREATED_AT + " TEXT, "
            + COLUMN_UPDATED_AT + " TEXT, "
            + COLUMN_ADDRESS + " TEXT, "
            + COLUMN_CITY + " TEXT, "
            + COLUMN_STATE + " TEXT, "
            + COLUMN_ZIP + " TEXT, "
            + COLUMN_DATE_OF_BIRTH + " TEXT, "
            + COLUMN_PHONE + " TEXT, "
            + COLUMN_PHONE_CELL + " TEXT, "
            + COLUMN_DRIVERS_LICENSE_CLASS_A + " TEXT, "
            + COLUMN_CDL_NUMBER + " TEXT, "
            + COLUMN_HAZMAT + " TEXT, "
            + COLUMN_CDL_STATE + " TEXT, "
            + COLUMN_TICKETS + " INTEGER, "
            + COLUMN_YEARS_OTR_EXP + " TEXT, "
            + COLUMN_DRIVER_TYPE + " TEXT, "
            + COLUMN_DRIVING_EXPERIENCE + " TEXT, "
            + COLUMN_ENDORSEMENT + " TEXT, "
            + COLUMN_HAUL_TYPE + " TEXT, "
            + COLUMN_TEAM_SOLO + " TEXT, "
            + COLUMN_LEASE_PURCHASE + " TEXT, "
            + COLUMN_CURRENTLY_EMPLOYED + " TEXT, "
            + COLUMN_EMP0_CITY + " TEXT, "
            + COLUMN_EMP0_STATE + " TEXT, "
            + COLUMN_EMP0_FROM_DATE + " TEXT, "
            + COLUMN_EMP0_TO_DATE + " TEXT, "
            + COLUMN_EMP0_PHONE + " TEXT, "
            + COLUMN_DUI + " TEXT, "
            + COLUMN_FELONY + " TEXT, "
            + COLUMN_MISDEMEANOR + " TEXT, "
            + COLUMN_ACCIDENTS + " TEXT, "
            + COLUMN_API_LINKS + " TEXT, "
            + COLUMN_JOB_ALERTS + " TEXT )";

    /* This table is for Jobs history. History will provide a user with a history of jobs for which they applied.
     *
     * */
    private static final String TABLE_JOB_HISTORY = "job_history";

    /**
     * Repeats the jobs layout column for column, because updateJobToApplied fills it with INSERT
     * ... SELECT *, which matches columns by position rather than by name. After the copy, only
     * application_date (position 24) gets a new value.
     */
    private static final String CREATE_JOB_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_JOB_HISTORY + "("
            + COLUMN_ID + " TEXT PRIMARY KEY, "
            + COLUMN_COMPANY_NAME + " TEXT, "
            + COLUMN_COMPANY_ID + " TEXT, "
            + COLUMN_HEADLINE + " TEXT, "
            + COLUMN_PHONE + " TEXT, "
            + COLUMN_URL + " TEXT, "
            + COLUMN_DATE_POST + " TEXT, "
            + COLUMN_EXPIRE + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_DESCRIPTION_SUMMARY + " TEXT, "
            + COLUMN_IS_ACTIVE + " TEXT, "
            + COLUMN_EMAIL + " TEXT, "
            + COLUMN_ZIP + " TEXT, "
            + COLUMN_CITY + " TEXT, "
            + COLUMN_STATE + " TEXT, "
            + COLUMN_LONGITUDE + " TEXT, "
            + COLUMN_LATITUDE + " TEXT, "
            + COLUMN_AREA + " TEXT, "
            + COLUMN_CREATED_AT + " TEXT, "
            + COLUMN_UPDATED_AT + " TEXT, "
            + COLUMN_DELETED_AT + " TEXT, "
            + COLUMN_SITE_ID + " TEXT, "
            + COLUMN_CAMPAIGN_ID + " TEXT, "
            + COLUMN_GUID + " TEXT, "
            + COLUMN_APPLICATION_DATE + " TEXT, "
            + COLUMN_API_LINKS + " TEXT, "
            + COLUMN_FULL_URL + " TEXT, "
            + COLUMN_WEBVIEW + " TEXT )";

    /**
     * Article table name
     */
    private static final String TABLE_ARTICLES = "articles";
    /**
     * Column names for the articles table, which also reuses the shared id and guid names.
     */
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_DATE_GMT = "date_gmt";
    private static final String COLUMN_MODIFIED = "modified";
    private static final String COLUMN_MODIFIED_GMT = "modified_gmt";
    private static final String COLUMN_SLUG = "slug";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_EXCERPT = "excerpt";
    private static final String COLUMN_AUTHOR = "author";
    private static final String COLUMN_FEATURED_MEDIA = "featured_media";
    private static final String COLUMN_COMMENT_STATUS = "comment_status";
    private static final String COLUMN_PING_STATUS = "ping_status";
    private static final String COLUMN_STICKY = "sticky";
    private static final String COLUMN_FORMAT = "format";
    private static final String COLUMN_CATEGORIES = "categories";
    private static final String COLUMN_TAGS = "tags";
    private static final String COLUMN_TOPICS = "topics";
    private static final String COLUMN_RELATED_POSTS = "related_posts";
    private static final String COLUMN_DELETED = "deleted";
    private static final String COLUMN_LINKS = "links";

    /**
     * Positions 0 to 23 match getArticleById's indexes. _id has INTEGER affinity while Article.ID
     * is a string, so numeric id text is stored as a number and getString returns it as text
     * again.
     */
    private static final String CREATE_ARTICLES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ARTICLES + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_DATE_GMT + " TEXT, "
            + COLUMN_GUID + " TEXT, "
            + COLUMN_MODIFIED + " TEXT, "
            + COLUMN_MODIFIED_GMT + " TEXT, "
            + COLUMN_SLUG + " TEXT, "
            + COLUMN_TYPE + " TEXT, "
            + COLUMN_LINK + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_CONTENT + " TEXT, "
            + COLUMN_EXCERPT + " TEXT, "
            + COLUMN_AUTHOR + " TEXT, "
            + COLUMN_FEATURED_MEDIA + " TEXT, "
            + COLUMN_COMMENT_STATUS + " TEXT, "
            + COLUMN_PING_STATUS + " TEXT, "
            + COLUMN_STICKY + " TEXT, "
            + COLUMN_FORMAT + " TEXT, "
            + COLUMN_CATEGORIES + " TEXT, "
            + COLUMN_TAGS + " TEXT, "
            + COLUMN_TOPICS + " TEXT, "
            + COLUMN_RELATED_POSTS + " TEXT, "
            + COLUMN_DELETED + " TEXT, "
            + COLUMN_LINKS + " TEXT )";

    /**
     * Companies are keyed by an int id, which addCompany writes and getCompany looks up.
     */
    private static final String TABLE_COMPANIES = "companies";

    /**
     * Column names for the companies table. It also reuses the shared id, phone and description
     * names.
     */
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LOGO_URL = "logo_url";
    private static final String COLUMN_HEADQUARTERS = "headquarters";
    private static final String COLUMN_WEBSITE = "website";

    /**
     * Positions 0 to 6 match the indexes getCompany reads.
     */
    private static final String CREATE_COMPANIES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_COMPANIES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_PHONE + " TEXT, "
            + COLUMN_LOGO_URL + " TEXT, "
            + COLUMN_HEADQUARTERS + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_WEBSITE + " TEXT)";

    /**
     * Each row maps a media id to the image URLs for four sizes.
     */
    private static final String TABLE_FEATURED_MEDIA = "featured_media";
    private static final String COLUMN_THUMBNAIL = "thumbnail";
    private static final String COLUMN_MEDIUM = "medium";
    private static final String COLUMN_LARGE = "large";
    private static final String COLUMN_FULL = "full";

    /**
     * Rows begin with only an id, from addNewFeaturedMedia. The four URL columns stay NULL until
     * updateFeaturedMedia fills them.
     */
    private static final String CREATE_FEATURED_MEDIA_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FEATURED_MEDIA + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_THUMBNAIL + " TEXT, "
            + COLUMN_MEDIUM + " TEXT, "
            + COLUMN_LARGE + " TEXT, "
            + COLUMN_FULL + " TEXT )";

    /**
     * Used as an on/off flag: almost every public method returns an empty result or does nothing
     * when it is null.
     */
    private Context context;

    /**
     * The name and version arguments are not passed on. The helper always opens tdj.db at
     * DATABASE_VERSION, and only the factory is forwarded.
     */
    public DataBaseHandler(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Called by the framework the first time a database file is created. Every statement uses IF
     * NOT EXISTS, so onUpgrade can call it again to add missing tables without touching tables
     * that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Jobs table
        db.execSQL(CREATE_JOBS_TABLE);

        // User table
        db.execSQL(CREATE_USER_TABLE);

        // Companies table
        db.execSQL(CREATE_COMPANIES_TABLE);

        // Job History table
        db.execSQL(CREATE_JOB_HISTORY_TABLE);

        // Articles table
        db.execSQL(CREATE_ARTICLES_TABLE);

        // Featured media table
        db.execSQL(CREATE_FEATURED_MEDIA_TABLE);
    }

    /**
     * Brings an older on-device schema up to the current CREATE strings without losing data in
     * shared columns. SQLiteOpenHelper already runs this method inside its own transaction; the
     * one begun here nests inside it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If any rebuild throws, setTransactionSuccessful is skipped, so none of the five rebuilds
        // is committed.
        db.beginTransaction();
        try {
            // Each call renames the live table, recreates it from the current string and copies
            // the shared columns back, as done in updateTable. featured_media is not in this list.
            updateTable(db, "jobs", CREATE_JOBS_TABLE);
            updateTable(db, "user", CREATE_USER_TABLE);
            updateTable(db, "companies", CREATE_COMPANIES_TABLE);
            updateTable(db, "job_history", CREATE_JOB_HISTORY_TABLE);
            updateTable(db, "articles", CREATE_ARTICLES_TABLE);

            // Reached only after all five rebuilds have finished without an exception.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs after the rebuilds so that any table still missing, such as featured_media on a
        // device that never had it, gets created. Tables that exist are left as they are.
        onCreate(db);
    }

    /*----------------------------------------------Jobs table------------------------------------------------------*/

    /*
     *  Add a single job
     * */
    public void addJob(Job job){
        // With no context, nothing is written.
        if (null == this.context){
            return;
        }

        // Build the column names/values
        ContentValues values = new ContentValues();

        // job.id is the TEXT primary key and also the key used in the existence check below.
        values.put(COLUMN_ID, job.id);
        values.put(COLUMN_COMPANY_NAME, job.companyName);
        values.put(COLUMN_COMPANY_ID, job.companyId);
        values.put(COLUMN_HEADLINE, job.headline);
        values.put(COLUMN_PHONE, job.phone);
        values.put(COLUMN_URL, job.url);
        // Date fields go out through the job's getters and come back in the readers through the
        // matching setters, which take the stored string.
        values.put(COLUMN_DATE_POST, job.getDatePost());
        values.put(COLUMN_EXPIRE, job.getDateExpire());
        values.put(COLUMN_DESCRIPTION, job.description);
        values.put(COLUMN_DESCRIPTION_SUMMARY, job.descriptionSummary);
        values.put(COLUMN_IS_ACTIVE, job.isActive);
        values.put(COLUMN_EMAIL, job.email);
        values.put(COLUMN_ZIP, job.zip);
        values.put(COLUMN_CITY, job.city);
        values.put(COLUMN_STATE, job.state);
        values.put(COLUMN_LONGITUDE, job.longitude);
        values.put(COLUMN_LATITUDE, job.latitude);
        values.put(COLUMN_AREA, job.area);
        values.put(COLUMN_CREATED_AT, job.getDateCreatedAt());
        values.put(COLUMN_UPDATED_AT, job.getDateUpdatedAt());
        values.put(COLUMN_DELETED_AT, job.getDateDeletedAt());
        values.put(COLUMN_SITE_ID, job.siteId);
        values.put(COLUMN_CAMPAIGN_ID, job.campaignId);
        values.put(COLUMN_GUID, job.guid);
        values.put(COLUMN_APPLICATION_DATE, job.getApplicationDate());
        // apiLinks must be non-null here, or toString() throws before anything is written.
        values.put(COLUMN_API_LINKS, job.apiLinks.toString());
        values.put(COLUMN_FULL_URL, job.fullUrl);
        values.put(COLUMN_WEBVIEW, job.webView);

        // Opened before the lookup. getJobById then opens a readable handle, which
        // SQLiteOpenHelper normally backs with this same database.
        SQLiteDatabase db = this.getWritableDatabase();

        // The lookup decides between insert and update. When the row is not found, it returns an
        // empty Job rather than null.
        Job jobExists = getJobById(job.id);

        // No stored row with this id, so a new row is added.
        if (jobExists.isNull()){
            // insert returns -1 on failure instead of throwing, and that value is not checked
            // here.
            db.insert(TABLE_JOBS, null, values);
        }
        else{
            // A stored row is rewritten only when its updatedAt differs from the incoming one. For
            // example, if both carry the same updatedAt text, nothing is written even when other
            // fields differ.
            if (jobExists.id.equals(job.id) && !jobExists.updatedAt.equals(job.updatedAt)){
                // Job exists but has been updated
                db.update(TABLE_JOBS, values, "_id = ?", new String[] {job.id });
            }
        }
    }

    // Code to add the list of jobs
    public void addJobs(List<Job> jobs){
        // With no context, nothing is written and the list is ignored.
        if (null == this.context){
            return;
        }

        // One writable handle serves the whole batch.
        SQLiteDatabase db = this.getWritableDatabase();

        // Grouping every insert and update in one transaction commits them together and avoids a
        // separate commit per row.
        db.beginTransaction();
        try {
            // Each job follows the same insert-or-update rule as addJob.
            for (Job job:jobs){
                // Build the column names/values
                ContentValues values = new ContentValues();

                // Same field-to-column mapping as addJob. A change to one method needs the same
                // change in the other.
                values.put(COLUMN_ID, job.id);
                values.put(COLUMN_COMPANY_NAME, job.companyName);
                values.put(COLUMN_COMPANY_ID, job.companyId);
                values.put(COLUMN_HEADLINE, job.headline);
                values.put(COLUMN_PHONE, job.phone);
                values.put(COLUMN_URL, job.url);
                values.put(COLUMN_DATE_POST, job.getDatePost());
                values.put(COLUMN_EXPIRE, job.getDateExpire());
                values.put(COLUMN_DESCRIPTION, job.description);
                values.put(COLUMN_DESCRIPTION_SUMMARY, job.descriptionSummary);
                values.put(COLUMN_IS_ACTIVE, job.isActive);
                values.put(COLUMN_EMAIL, job.email);
                values.put(COLUMN_ZIP, job.zip);
                values.put(COLUMN_CITY, job.city);
                values.put(COLUMN_STATE, job.state);
                values.put(COLUMN_LONGITUDE, job.longitude);
                values.put(COLUMN_LATITUDE, job.latitude);
                values.put(COLUMN_AREA, job.area);
                values.put(COLUMN_CREATED_AT, job.getDateCreatedAt());
                values.put(COLUMN_UPDATED_AT, job.getDateUpdatedAt());
                values.put(COLUMN_DELETED_AT, job.getDateDeletedAt());
                values.put(COLUMN_SITE_ID, job.siteId);
                values.put(COLUMN_CAMPAIGN_ID, job.campaignId);
                values.put(COLUMN_GUID, job.guid);
                values.put(COLUMN_APPLICATION_DATE, job.getApplicationDate());
                // A null apiLinks throws here and ends the transaction with nothing committed.
                values.put(COLUMN_API_LINKS, job.apiLinks.toString());
                values.put(COLUMN_FULL_URL, job.fullUrl);
                values.put(COLUMN_WEBVIEW, job.webView);

                // The lookup runs inside the open transaction, so it sees rows inserted earlier in
                // this loop. If the list holds the same id twice, the first copy is inserted, and
                // the second updates it only when its updatedAt differs.
                Job jobExists = getJobById(job.id);

                // Missing ids become new rows.
                if (jobExists.isNull()){
                    db.insert(TABLE_JOBS, null, values);
                }
                else{
                    // Same rule as addJob: a matching updatedAt leaves the stored row untouched.
                    if (jobExists.id.equals(job.id) && !jobExists.updatedAt.equals(job.updatedAt)){
                        // Job exists but has been updated
                        db.update(TABLE_JOBS, values, "_id = ?", new String[] {job.id});
                    }
                }
            }

            // Everything is committed together here. If an earlier statement throws, nothing is
            // committed and the transaction still ends.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves one listing from jobs into job_history and then records when it was applied for. The
     * steps must run in this order: copy, delete, stamp. Deleting first would leave nothing to
     * copy.
     */
    public void updateJobToApplied(String id){
        // The three statements below run separately, not in one transaction.
        SQLiteDatabase db = this.getWritableDatabase();

        // SELECT * copies columns by position, so this relies on both tables having identical
        // layouts. An id missing from jobs copies nothing. An id already in job_history hits the
        // primary key, and execSQL throws before the delete runs.
        String query = "INSERT INTO " + TABLE_JOB_HISTORY + " SELECT * FROM " + TABLE_JOBS + " WHERE _id = ?";

        // First copy the Job over to the Job History
        db.execSQL(query, new Object[] {String.valueOf(id)});

        // Next, delete Job from jobs table
        deleteJobById(id);

        // Finally update the JobHistory entry
        ContentValues values = new ContentValues();

        // Stays empty if building the timestamp below throws.
        String applicationDate = ""; // No default

        // Uses GMT, so the stored time does not depend on the device's time zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Note the following try-catch returns a blank string if there is a failure
        try {
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, which is why 1 is added when formatting below.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            // HOUR_OF_DAY gives 0 to 23, so the result is a 24-hour time.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);

            // Produces yyyy-MM-dd HH:mm:ss with zero padding: month index 2 becomes "03" and hour
            // 9 becomes "09". The fixed width makes text order match time order, which the ORDER
            // BY in getJobHistory depends on.
            applicationDate = String.valueOf(year) + "-"
                    + String.format("%02d", (month + 1)) + "-"
                    + String.format("%02d",day) + " "
                    + String.format("%02d", hour) + ":"
                    + String.format("%02d", minute) + ":"
                    + String.format("%02d", second);
        } catch (Exception e){
            // Leave the application date blank
        }

        // Writes back the same id, so the key does not change.
        values.put(COLUMN_ID, id);
        values.put(COLUMN_APPLICATION_DATE, applicationDate);
        // Updates the copied history row. If the copy inserted nothing, no row matches and nothing
        // changes.
        db.update(TABLE_JOB_HISTORY, values, "_id = ?", new String[] {id});
    }

    // Get job by job id
    public Job getJobById(String jobid){
        // With no context, an empty Job comes back, as it does when the id is not found.
        if (null == this.context){
            return new Job();
        }

        // The id is passed as a bound argument rather than joined into the SQL text.
        String query = "SELECT * FROM " + TABLE_JOBS
                + " WHERE " + COLUMN_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null id into the text "null", which is then searched for like any
        // other id.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(jobid)});

        // moveToFirst returns false when no row has this id.
        if (cursor.moveToFirst()){
            Job job = new Job();
            // Indexes follow CREATE_JOBS_TABLE: 0 is _id and 27 is webview.
            job.id = cursor.getString(0);
            job.companyName = cursor.getString(1);
            job.companyId = cursor.getString(2);
            job.headline = cursor.getString(3);
            job.phone = cursor.getString(4);
            job.url = cursor.getString(5);
            job.setDatePost(cursor.getString(6)); // string
            job.setDateExpire(cursor.getString(7)); // string
            job.description = cursor.getString(8);
            job.descriptionSummary = cursor.getString(9);
            // Only the text "true", in any letter case, gives true. Any other stored value,
            // including NULL, gives false.
            job.isActive = Boolean.parseBoolean(cursor.getString(10));
            job.email = cursor.getString(11);
            job.zip = cursor.getString(12);
            job.city = cursor.getString(13);
            job.state = cursor.getString(14);
            job.longitude = cursor.getString(15);
            job.latitude = cursor.getString(16);
            job.area = cursor.getString(17);
            job.setDateCreatedAt(cursor.getString(18)); // string
            job.setDateUpdatedAt(cursor.getString(19)); // string
            job.setDateDeletedAt(cursor.getString(20)); // string

            job.siteId = cursor.getString(21);
            job.campaignId = cursor.getString(22);
            job.guid = cursor.getString(23);
            job.setApplicationDate(cursor.getString(24)); // string
            // Receives the links text that addJob stored with toString().
            job.setApiLinks(cursor.getString(25)); // string
            job.fullUrl = cursor.getString(26);
            job.webView = cursor.getString(27);
            cursor.close();
            return job;
        }
        cursor.close();
        // The empty Job tells callers such as addJob, through isNull(), that no row was found.
        return new Job();
    }

    // Return a list of all the stored jobs
    public List<Job> getJobs(){
        // With no context, an empty list comes back without opening the database.
        if (null == this.context){
            return new ArrayList<>();
        }

        // Reads every row with no filter and no ordering.
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_JOBS;

        Cursor cursor = db.rawQuery(query, null);

        List<Job> jobs = new ArrayList<>();

        // For an empty table, moveToFirst returns false and the empty list is returned.
        if (cursor.moveToFirst()){
            cursor.moveToFirst();
            // Reads the current row and then advances once per row, so the loop visits each of
            // getCount() rows exactly once.
            for (int i = 0; i < cursor.getCount(); i++){
                Job job = new Job();
                job.id = cursor.getString(0);
                job.companyName = cursor.getString(1);
                job.companyId = cursor.getString(2);
                job.headline = cursor.getString(3);
                job.phone = cursor.getString(4);
                job.url = cursor.getString(5);
                job.setDatePost(cursor.getString(6)); // string
                job.setDateExpire(cursor.getString(7)); // string
                job.description = cursor.getString(8);
                job.descriptionSummary = cursor.getString(9);
                job.isActive = Boolean.parseBoolean(cursor.getString(10));
                job.email = cursor.getString(11);
                job.zip = cursor.getString(12);
                job.city = cursor.getString(13);
                job.state = cursor.getString(14);
                job.longitude = cursor.getString(15);
                job.latitude = cursor.getString(16);
                job.area = cursor.getString(17);
                job.setDateCreatedAt(cursor.getString(18)); // string
                job.setDateUpdatedAt(cursor.getString(19)); // string
                job.setDateDeletedAt(cursor.getString(20)); // string

                job.siteId = cursor.getString(21);
                job.campaignId = cursor.getString(22);
                job.guid = cursor.getString(23);
                job.setApplicationDate(cursor.getString(24)); // string
                job.setApiLinks(cursor.getString(25)); // string

                job.fullUrl = cursor.getString(26);
                job.webView = cursor.getString(27);

                // Advances before adding. The job was already filled, so the order of these two
                // lines does not matter.
                cursor.moveToNext();

                jobs.add(job);
            }
            // The cursor is closed only on this path, where at least one row was read.
            cursor.close();
        }
        return jobs;
    }

    // Get a job object from the job_history table
    public Job getJobByIdFromHistory(String id){
        // Same contract as getJobById, but reads from job_history.
        if (null == this.context){
            return new Job();
        }
        // Since job_history repeats the jobs layout, the indexes below are the same as in
        // getJobById.
        String query = "SELECT * FROM " + TABLE_JOB_HISTORY + " WHERE "
                + COLUMN_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // Null becomes the text "null" through String.valueOf, as in getJobById.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id)});

        // moveToFirst returns false when the id has never been applied for.
        if (cursor.moveToFirst()){
            Job job = new Job();
            job.id = cursor.getString(0);
            job.companyName = cursor.getString(1);
            job.companyId = cursor.getString(2);
            job.headline = cursor.getString(3);
            job.phone = cursor.getString(4);
            job.url = cursor.getString(5);
            job.setDatePost(cursor.getString(6)); // string
            job.setDateExpire(cursor.getString(7)); // string
            job.description = cursor.getString(8);
            job.descriptionSummary = cursor.getString(9);
            job.isActive = Boolean.parseBoolean(cursor.getString(10));
            job.email = cursor.getString(11);
            job.zip = cursor.getString(12);
            job.city = cursor.getString(13);
            job.state = cursor.getString(14);
            job.longitude = cursor.getString(15);
            job.latitude = cursor.getString(16);
            job.area = cursor.getString(17);
            job.setDateCreatedAt(cursor.getString(18)); // string
            job.setDateUpdatedAt(cursor.getString(19)); // string
            job.setDateDeletedAt(cursor.getString(20)); // string

            job.siteId = cursor.getString(21);
            job.campaignId = cursor.getString(22);
            job.guid = cursor.getString(23);
            job.setApplicationDate(cursor.getString(24)); // string
            job.setApiLinks(cursor.getString(25)); // string
            job.fullUrl = cursor.getString(26);
            job.webView = cursor.getString(27);
            cursor.close();
            return job;
        }

        cursor.close();
        // Not found gives an empty Job, which callers can test with isNull().
        return new Job();
    }

    // Return a list of all the job history
    public List<Job> getJobHistory(){
        // With no context, an empty list comes back.
        if (null == this.context){
            return new ArrayList<>();
        }
        SQLiteDatabase db = this.getReadableDatabase();

        // Sorts application_date as text, descending. Because updateJobToApplied writes
        // zero-padded timestamps, this puts the newest application first. Rows whose date is empty
        // or NULL sort last.
        String query = "SELECT * FROM " + TABLE_JOB_HISTORY + " ORDER BY " + COLUMN_APPLICATION_DATE + " DESC ";

        Cursor cursor = db.rawQuery(query, null);

        List<Job> jobs = new ArrayList<>();

        // An empty history gives back the empty list.
        if (cursor.moveToFirst()){
            cursor.moveToFirst();
            // One pass per row, using the same column mapping as getJobs.
            for (int i = 0; i < cursor.getCount(); i++){
                Job job = new Job();
                job.id = cursor.getString(0);
                job.companyName = cursor.getString(1);
                job.companyId = cursor.getString(2);
                job.headline = cursor.getString(3);
                job.phone = cursor.getString(4);
                job.url = cursor.getString(5);
                job.setDatePost(cursor.getString(6)); // string
                job.setDateExpire(cursor.getString(7)); // string
                job.description = cursor.getString(8);
                job.descriptionSummary = cursor.getString(9);
                job.isActive = Boolean.parseBoolean(cursor.getString(10));
                job.email = cursor.getString(11);
                job.zip = cursor.getString(12);
                job.city = cursor.getString(13);
                job.state = cursor.getString(14);
                job.longitude = cursor.getString(15);
                job.latitude = cursor.getString(16);
                job.area = cursor.getString(17);
                job.setDateCreatedAt(cursor.getString(18)); // string
                job.setDateUpdatedAt(cursor.getString(19)); // string
                job.setDateDeletedAt(cursor.getString(20)); // string

                job.siteId = cursor.getString(21);
                job.campaignId = cursor.getString(22);
                job.guid = cursor.getString(23);
                job.setApplicationDate(cursor.getString(24)); // string
                job.setApiLinks(cursor.getString(25)); // string
                job.fullUrl = cursor.getString(26);
                job.webView = cursor.getString(27);

                cursor.moveToNext();

                jobs.add(job);
            }
            cursor.close();
        }
        return jobs;
    }

    /* Delete all jobs from jobs table */
    public void deleteAllJobs(){
        // With no context, nothing is deleted.
        if (null == this.context){
            return;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Clears every listing. job_history rows are not affected.
        String query = "DELETE FROM " + TABLE_JOBS;

        db.execSQL(query);
    }

    /**
     * Removes the row with this id from jobs. An id with no row deletes nothing and does not
     * throw.
     */
    public void deleteJobById(String id){
        if (null == this.context){
            return;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound as an argument. String.valueOf turns null into the text "null".
        String query = "DELETE FROM " + TABLE_JOBS + " WHERE " + COLUMN_ID + " = ?";

        db.execSQL(query, new Object[] {String.valueOf(id)});
    }

    /*----------------------------------------------End Jobs Table------------------------------------------------------*/



    /*-------------------------------------------Start User Table------------------------------------------------------*/

    public int addNewUser(User user){
        // With no context, returns 0 and writes nothing.
        if (null == this.context){
            return 0;
        }

        // Build the column names/values
        ContentValues values = new ContentValues();

        // The user's int id goes into the INTEGER primary key.
        values.put(COLUMN_ID, user.getId());
        values.put(COLUMN_FIRST_NAME, user.getFirstName());
        values.put(COLUMN_LAST_NAME, user.getLastName());
        values.put(COLUMN_EMAIL, user.getEmail());
        values.put(COLUMN_CLIENT_ID, user.getClientId());
        values.put(COLUMN_SITE_ID, user.getSiteId());
        values.put(COLUMN_CREATED_AT, user.getCreatedAtString());
        values.put(COLUMN_UPDATED_AT, user.getUpdatedAtString());
        values.put(COLUMN_ADDRESS, user.getStreetAddress());
        values.put(COLUMN_CITY, user.getCity());
        values.put(COLUMN_STATE, user.getState());
        values.put(COLUMN_ZIP, user.getZip());
        values.put(COLUMN_DATE_OF_BIRTH, user.getDateOfBirthString()); // string
        values.put(COLUMN_PHONE, user.getPhone());
        values.put(COLUMN_PHONE_CELL, user.getPhoneCell());
        // Stored as "true" or "false" text, which getUser turns back into a boolean with
        // Boolean.parseBoolean.
        values.put(COLUMN_DRIVERS_LICENSE_CLASS_A, user.getDriversLicenseClassA().toString());
        values.put(COLUMN_CDL_NUMBER, user.getCdlNumber());
        values.put(COLUMN_HAZMAT, user.getHazmat());
        values.put(COLUMN_CDL_STATE, user.getCdlState());
        values.put(COLUMN_TICKETS, user.getTickets());
        values.put(COLUMN_YEARS_OTR_EXP, user.getYearsOtrExp());
        values.put(COLUMN_DRIVER_TYPE, user.getDriverType());
        values.put(COLUMN_DRIVING_EXPERIENCE, user.getDrivingExperience());
        // Endorsement and haul type are saved as their list's toString() text, and getUser passes
        // that text back to setEndorsement and setHaulType.
        values.put(COLUMN_ENDORSEMENT, user.getEndorsement().getList().toString());
        values.put(COLUMN_HAUL_TYPE, user.getHaulType().getList().toString());
        values.put(COLUMN_TEAM_SOLO, user.getTeamSolo());
        // Round-trips through "true"/"false" text, like the license flag.
        values.put(COLUMN_LEASE_PURCHASE, user.getLeasePurchase().toString());
        values.put(COLUMN_CURRENTLY_EMPLOYED, user.getCurrentlyEmployed());
        values.put(COLUMN_EMP0_CITY, user.getEmp0City());
        values.put(COLUMN_EMP0_STATE, user.getEmp0State());
        values.put(COLUMN_EMP0_FROM_DATE, user.getEmp0FromDate());
        values.put(COLUMN_EMP0_TO_DATE, user.getEmp0ToDate());
        values.put(COLUMN_EMP0_PHONE, user.getEmp0Phone());
        values.put(COLUMN_DUI, user.getDui());
        values.put(COLUMN_FELONY, user.getFelony());
        values.put(COLUMN_MISDEMEANOR, user.getMisdemeanor());
        values.put(COLUMN_ACCIDENTS, user.getAccidents());
        // Any of the toString() calls in this block throws if its getter returns null.
        values.put(COLUMN_API_LINKS, user.getApiLinks().toString());
        values.put(COLUMN_JOB_ALERTS, user.getJobAlerts().toString());

        // The handle is opened before the existence check, as in addJob.
        SQLiteDatabase db = this.getWritableDatabase();

        // Check if a user is already stored
        User userExists = getUser();
        // Inserts only into an empty table, which keeps the table to one row in normal use.
        if (userExists.isNull()){
            db.insert(TABLE_USER, null, values);
        } else{
            // Updates only when the stored row has the same id and a different updatedAt. A user
            // with a different id, when one row already exists, writes nothing at all.
            if (userExists.getId().equals(user.getId()) && !userExists.getUpdatedAt().equals(user.getUpdatedAt())){
                // User exists but has been updated
                updateUser(user);
            }
        }

        // Returns the passed-in id whether or not a row was written.
        return user.getId();
    }

     /* Update the user data with the given User object. */
    public void updateUser(User user){
        // With no context, nothing is written.
        if (null == this.context){
            return;
        }
        // Build the column names/values
        ContentValues values = new ContentValues();

        // Same mapping as addNewUser. Keep the two blocks matched when adding a column.
        values.put(COLUMN_ID, user.getId());
        values.put(COLUMN_FIRST_NAME, user.getFirstName());
        values.put(COLUMN_LAST_NAME, user.getLastName());
        values.put(COLUMN_EMAIL, user.getEmail());
        values.put(COLUMN_CLIENT_ID, user.getClientId());
        values.put(COLUMN_SITE_ID, user.getSiteId());
        values.put(COLUMN_CREATED_AT, user.getCreatedAtString());
        values.put(COLUMN_UPDATED_AT, user.getUpdatedAtString());
        values.put(COLUMN_ADDRESS, user.getStreetAddress());
        values.put(COLUMN_CITY, user.getCity());
        values.put(COLUMN_STATE, user.getState());
        values.put(COLUMN_ZIP, user.getZip());
        values.put(COLUMN_DATE_OF_BIRTH, user.getDateOfBirthString()); // string
        values.put(COLUMN_PHONE, user.getPhone());
        values.put(COLUMN_PHONE_CELL, user.getPhoneCell());
        values.put(COLUMN_DRIVERS_LICENSE_CLASS_A, user.getDriversLicenseClassA().toString());
        values.put(COLUMN_CDL_NUMBER, user.getCdlNumber());
        values.put(COLUMN_HAZMAT, user.getHazmat());
        values.put(COLUMN_CDL_STATE, user.getCdlState());
        values.put(COLUMN_TICKETS, user.getTickets());
        values.put(COLUMN_YEARS_OTR_EXP, user.getYearsOtrExp());
        values.put(COLUMN_DRIVER_TYPE, user.getDriverType());
        values.put(COLUMN_DRIVING_EXPERIENCE, user.getDrivingExperience());
        values.put(COLUMN_ENDORSEMENT, user.getEndorsement().getList().toString());
        values.put(COLUMN_HAUL_TYPE, user.getHaulType().getList().toString());
        values.put(COLUMN_TEAM_SOLO, user.getTeamSolo());
        values.put(COLUMN_LEASE_PURCHASE, user.getLeasePurchase().toString());
        values.put(COLUMN_CURRENTLY_EMPLOYED, user.getCurrentlyEmployed());
        values.put(COLUMN_EMP0_CITY, user.getEmp0City());
        values.put(COLUMN_EMP0_STATE, user.getEmp0State());
        values.put(COLUMN_EMP0_FROM_DATE, user.getEmp0FromDate());
        values.put(COLUMN_EMP0_TO_DATE, user.getEmp0ToDate());
        values.put(COLUMN_EMP0_PHONE, user.getEmp0Phone());
        values.put(COLUMN_DUI, user.getDui());
        values.put(COLUMN_FELONY, user.getFelony());
        values.put(COLUMN_MISDEMEANOR, user.getMisdemeanor());
        values.put(COLUMN_ACCIDENTS, user.getAccidents());
        values.put(COLUMN_API_LINKS, user.getApiLinks().toString());
        values.put(COLUMN_JOB_ALERTS, user.getJobAlerts().toString());

        // The update matches by id. If no row has this id, nothing changes and no row is added.
        SQLiteDatabase db = this.getWritableDatabase();

        // Updating row
        db.update(TABLE_USER, values, "_id = ?", new String[] {String.valueOf(user.getId())});
    }

    // Return the stored user, or an empty User if there is none
    public User getUser(){
        // Used by addNewUser to decide whether any user row exists.
        SQLiteDatabase db = this.getReadableDatabase();

        // rawQuery fills its cursor lazily on the first move, so the rows are actually read at the
        // moveToFirst below, after this transaction has ended.
        db.beginTransaction();

        String query = "SELECT * FROM " + TABLE_USER;

        Cursor cursor = db.rawQuery(query, null);

        // No setTransactionSuccessful is called, so the transaction ends as a rollback. Nothing
        // was written inside it.
        db.endTransaction();

        // Only the first row is read. Any further rows are ignored.
        if (cursor.moveToFirst()){
            cursor.moveToFirst();

            User user = new User();
            // getInt converts the stored text for _id and site_id. getInt also turns non-numeric
            // text into 0.
            user.setId(cursor.getInt(0));
            user.setFirstName(cursor.getString(1));
            user.setLastName(cursor.getString(2));
            user.setEmail(cursor.getString(3));
            user.setClientId(cursor.getString(4));
            user.setSiteId(cursor.getInt(5));
            user.setCreatedAt(cursor.getString(6));
            user.setUpdatedAt(cursor.getString(7));
            user.setStreetAddress(cursor.getString(8));
            user.setCity(cursor.getString(9));
            user.setState(cursor.getString(10));
            user.setZip(cursor.getString(11));
            user.setDateOfBirth(cursor.getString(12));
            user.setPhone(cursor.getString(13));
            user.setPhoneCell(cursor.getString(14));
            // Boolean.parseBoolean reads "true" as true and everything else, including NULL, as
            // false.
            user.setDriversLicenseClassA(Boolean.parseBoolean(cursor.getString(15)));
            user.setCdlNumber(cursor.getString(16));
            user.setHazmat(cursor.getString(17));
            user.setCdlState(cursor.getString(18));
            // Tickets is the one INTEGER column besides _id.
            user.setTickets(cursor.getInt(19));
            user.setYearsOtrExp(cursor.getString(20));
            user.setDriverType(cursor.getString(21));
            user.setDrivingExperience(cursor.getString(22));
            // Hands back the list text that addNewUser stored.
            user.setEndorsement(cursor.getString(23));
            user.setHaulType(cursor.getString(24));
            user.setTeamSolo(cursor.getString(25));
            user.setLeasePurchase(Boolean.parseBoolean(cursor.getString(26)));
            user.setCurrentlyEmployed(cursor.getString(27));
            user.setEmp0City(cursor.getString(28));
            user.setEmp0State(cursor.getString(29));
            user.setEmp0FromDate(cursor.getString(30));
            user.setEmp0ToDate(cursor.getString(31));
            user.setEmp0Phone(cursor.getString(32));
            user.setDui(cursor.getString(33));
            user.setFelony(cursor.getString(34));
            user.setMisdemeanor(cursor.getString(35));
            user.setAccidents(cursor.getString(36));
            user.setApiLinks(cursor.getString(37));
            user.setJobAlerts(Boolean.parseBoolean(cursor.getString(38)));

            cursor.close();
            return user;
        }
        cursor.close();
        // No stored user gives an empty User. addNewUser tests it with isNull().
        return new User();
    }

    /*-------------------------------------------End User Table------------------------------------------------------*/

    /*-------------------------------------------Articles Table----------------------------------------------------*/
    public void addArticle(Article article){
        // With no context, nothing is written.
        if (null == this.context){
            return;
        }

        ContentValues values = new ContentValues();

        // ID is a string here and a string again when read back, even though _id has INTEGER
        // affinity.
        values.put(COLUMN_ID, article.ID);
        values.put(COLUMN_DATE, article.getDateString());
        values.put(COLUMN_DATE_GMT, article.getDateGmtString());
        values.put(COLUMN_GUID, article.guid);
        values.put(COLUMN_MODIFIED, article.getDateModifiedString());
        values.put(COLUMN_MODIFIED_GMT, article.getDateModifiedGmtString());
        values.put(COLUMN_SLUG, article.slug);
        values.put(COLUMN_TYPE, article.type);
        values.put(COLUMN_LINK, article.link);
        values.put(COLUMN_TITLE, article.title);
        values.put(COLUMN_CONTENT, article.content);
        values.put(COLUMN_EXCERPT, article.excerpt);
        values.put(COLUMN_AUTHOR, article.author);
        values.put(COLUMN_FEATURED_MEDIA, article.featuredMedia);
        values.put(COLUMN_COMMENT_STATUS, article.commentStatus);
        values.put(COLUMN_PING_STATUS, article.pingStatus);
        values.put(COLUMN_STICKY, article.sticky);
        values.put(COLUMN_FORMAT, article.format);
        values.put(COLUMN_CATEGORIES, article.categories);
        values.put(COLUMN_TAGS, article.tags);
        // Topics and related posts are flattened to text here and rebuilt by setTopics and
        // setRelatedPosts in getArticleById.
        values.put(COLUMN_TOPICS, article.topicsAsString());
        values.put(COLUMN_RELATED_POSTS, article.relatedPostsAsString());
        // Stored as "true"/"false" text. getArticleById reads it back with Boolean.parseBoolean.
        values.put(COLUMN_DELETED, article.deleted.toString());
        values.put(COLUMN_LINKS, article.links);

        SQLiteDatabase db = this.getWritableDatabase();

        // The stored copy is rebuilt in full so it can be compared with the incoming article
        // below.
        Article articleExists = getArticleById(article.ID);
        // A missing id gives a new row.
        if (articleExists.isNull())
            db.insert(TABLE_ARTICLES, null, values);
        else{
            // Article exists but may have been updated
            if (articleExists.ID.equals(article.ID) && !articleExists.equals(article)){
                // Reached when Article.equals says the stored and incoming articles differ. What
                // counts as a change depends entirely on that method.
                db.update(TABLE_ARTICLES, values, "_id = ?", new String[]{article.ID});
            }
        }
    }

    /**
     * Reads one article by its string id, or returns an empty Article when none is found.
     */
    public Article getArticleById(String id){
        if (null == this.context){
            return new Article();
        }

        String query = "SELECT * FROM " + TABLE_ARTICLES + " WHERE " + COLUMN_ID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound as an argument. For numeric id text, the column's INTEGER affinity makes
        // the comparison match the stored number.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id)});

        if (cursor.moveToFirst()) { // Article found?
            // Create Article object and return
            Article article = new Article();

            // Indexes follow CREATE_ARTICLES_TABLE: 0 is _id and 23 is links.
            article.ID = cursor.getString(0);
            article.setDate(cursor.getString(1));
            article.setDateGmt(cursor.getString(2));
            article.guid = cursor.getString(3);
            article.setDateModified(cursor.getString(4));
            article.setDateModifiedGmt(cursor.getString(5));
            article.slug = cursor.getString(6);
            article.type = cursor.getString(7);
            article.link = cursor.getString(8);
            article.title = cursor.getString(9);
            article.content = cursor.getString(10);
            article.excerpt = cursor.getString(11);
            article.author = cursor.getString(12);
            article.featuredMedia = cursor.getString(13);
            article.commentStatus = cursor.getString(14);
            article.pingStatus = cursor.getString(15);
            article.sticky = cursor.getString(16);
            article.format = cursor.getString(17);
            article.categories = cursor.getString(18);
            article.tags = cursor.getString(19);
            article.setTopics(cursor.getString(20));
            article.setRelatedPosts(cursor.getString(21));
            // Any value other than "true" reads as not deleted.
            article.deleted = Boolean.parseBoolean(cursor.getString(22));
            article.links = cursor.getString(23);

            cursor.close();
            return article;
        }

        cursor.close();
        // The empty Article is what addArticle detects with isNull().
        return new Article();
    }

    // Return all the stored articles, newest first
    public List<Article> getArticles(){
        // With no context, an empty list comes back.
        if (null == this.context){
            return new ArrayList<>();
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Fetches only ids, ordered by date_gmt compared as text. getArticleById then loads each
        // full row, one query per article.
        String query = "SELECT " + COLUMN_ID + " FROM " + TABLE_ARTICLES + " ORDER BY " + COLUMN_DATE_GMT + " DESC";

        Cursor cursor = db.rawQuery(query, null);

        List<Article> articles = new ArrayList<>();

        // moveToNext from the starting position visits every row once. An empty result leaves the
        // list empty.
        while (cursor.moveToNext()){
            // Each call runs its own query and closes its own cursor, while this outer cursor
            // stays open until the loop ends.
            articles.add(getArticleById(cursor.getString(0)));
        }
        cursor.close();
        return articles;
    }

    /* Delete all articles from articles table */
    public void deleteArticles(){
        // With no context, nothing is deleted.
        if (null == this.context){
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every article row. Featured media rows are kept.
        String query = "DELETE FROM " + TABLE_ARTICLES;

        db.execSQL(query);
    }

    public int getHoursSinceNewestArticle(){
        return 0;
    }


    /*-----------------------------------------End Articles Table--------------------------------------------------*/

    /*-----------------------------------------Companies Table--------------------------------------------------*/
    public void addCompany(Company company){
        // With no context, nothing is written.
        if (null == this.context){
            return;
        }

        ContentValues values = new ContentValues();

        // company.id is an int, matching the INTEGER primary key.
        values.put(COLUMN_ID, company.id);
        values.put(COLUMN_NAME, company.name);
        values.put(COLUMN_PHONE, company.phone);
        values.put(COLUMN_LOGO_URL, company.logoUrl);
        values.put(COLUMN_HEADQUARTERS, company.headquarters);
        values.put(COLUMN_DESCRIPTION, company.description);
        values.put(COLUMN_WEBSITE, company.website);

        SQLiteDatabase db = this.getWritableDatabase();

        // Lookup by id. Not found gives an empty Company.
        Company companyExists = getCompany(company.id); // Check if company exists by id
        // A missing id gives a new row.
        if (companyExists.isNull())
            db.insert(TABLE_COMPANIES, null, values);
        else{
            // Company exists but may have been updated
            if (companyExists.id.equals(company.id)){
                // No change check is made, unlike jobs and articles: a found company is rewritten
                // with the incoming values every time.
                db.update(TABLE_COMPANIES, values, "_id = ?", new String[]{String.valueOf(company.id)});
            }
        }
    }

    /**
     * Returns the stored company with this id, or an empty Company if there is none or reading
     * fails.
     */
    public Company getCompany(int id){
        if (null == this.context){
            return new Company();
        }

        // The int id is placed in quotes. Against the INTEGER _id column, SQLite converts text
        // such as '12' to the number 12, so it still matches.
        String query = "SELECT * FROM " + TABLE_COMPANIES
                + " WHERE " + COLUMN_ID + " = '" + id + "'";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false when no row has this id.
        if (cursor.moveToFirst()) { // Company found?

            // Create Company object and return
            Company company = new Company();
            // Any Throwable while reading the columns is printed and then falls through to the
            // empty result.
            try {
                // Indexes follow CREATE_COMPANIES_TABLE: 0 is _id and 6 is website.
                company.id = cursor.getInt(0);
                company.name = cursor.getString(1);
                company.phone = cursor.getString(2);
                company.logoUrl = cursor.getString(3);
                company.headquarters = cursor.getString(4);
                company.description = cursor.getString(5);
                company.website = cursor.getString(6);
                return company;
            } catch (Throwable e){
                // Error return below
                e.printStackTrace();
            }
        }

        // Covers both a missing row and a failed read.
        return new Company();
    }

    /*-----------------------------------------End Companies Table--------------------------------------------------*/

    /*-----------------------------------------Featured Media Table--------------------------------------------------*/

    public void addNewFeaturedMedia(int id){
        // With no context, nothing is written.
        if (null == this.context){
            return;
        }

        ContentValues values = new ContentValues();

        // Only the id is set. The four URL columns start as NULL until updateFeaturedMedia writes
        // them.
        values.put(COLUMN_ID, id);

        // The existence check below skips the insert for a known id. CONFLICT_IGNORE also leaves
        // any existing row untouched instead of throwing on a duplicate key.
        SQLiteDatabase db = this.getWritableDatabase();

        // Check if media exists by id
        if (getFeaturedMedia(id).isNull())
            db.insertWithOnConflict(TABLE_FEATURED_MEDIA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public FeaturedMedia getFeaturedMedia(int id){
        // An id of 0 returns an empty result without querying.
        if (null == this.context || id == 0){
            // An id of zero is treated as no media
            return new FeaturedMedia();
        }

        FeaturedMedia featuredMedia = new FeaturedMedia();
        // The int id is joined into the SQL as a number.
        String query = "SELECT * FROM " + TABLE_FEATURED_MEDIA + " WHERE " + COLUMN_ID + " = " + String.valueOf(id);
        // A writable handle is used even though this only reads.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false when no row has this id.
        if (cursor.moveToFirst()) {
            // Indexes follow CREATE_FEATURED_MEDIA_TABLE: 0 is _id and 4 is full.
            featuredMedia.id = cursor.getInt(0);
            featuredMedia.thumbnail = cursor.getString(1);
            featuredMedia.medium = cursor.getString(2);
            featuredMedia.large = cursor.getString(3);
            featuredMedia.full = cursor.getString(4);

            return featuredMedia;
        }

        // Not found gives an empty FeaturedMedia, which addNewFeaturedMedia tests with isNull().
        return new FeaturedMedia();
    }

    /**
     * String-keyed form of the lookup. Unlike the int form it does not special-case 0, so "0" is
     * queried like any other id.
     */
    public FeaturedMedia getFeaturedMedia(String id){
        if (null == this.context){
            return new FeaturedMedia();
        }

        // Filled and returned only when a row matches.
        FeaturedMedia featuredMedia = new FeaturedMedia();
        String query = "SELECT * FROM " + TABLE_FEATURED_MEDIA + " WHERE " + COLUMN_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        // Bound as text. INTEGER affinity makes numeric text such as "42" match the stored number
        // 42.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id)});

        if (cursor.moveToFirst()) {
            featuredMedia.id = cursor.getInt(0);
            featuredMedia.thumbnail = cursor.getString(1);
            featuredMedia.medium = cursor.getString(2);
            featuredMedia.large = cursor.getString(3);
            featuredMedia.full = cursor.getString(4);

            cursor.close();
            return featuredMedia;
        }

        // Not found gives an empty FeaturedMedia.
        return new FeaturedMedia();
    }

    // Store the image URLs for the various sizes
    public void updateFeaturedMedia(FeaturedMedia featuredMedia){
        // With no context, nothing is written.
        if (null == this.context){
            return;
        }
        // Build the column names/values
        ContentValues values = new ContentValues();

        // The id is left out of the values, so the key does not change. A null URL clears that
        // column.
        values.put(COLUMN_THUMBNAIL, featuredMedia.thumbnail);
        values.put(COLUMN_MEDIUM, featuredMedia.medium);
        values.put(COLUMN_LARGE, featuredMedia.large);
        values.put(COLUMN_FULL, featuredMedia.full);

        // Only updates a row that already exists, normally one created by addNewFeaturedMedia. An
        // unknown id writes nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        // Updating row
        db.update(TABLE_FEATURED_MEDIA, values, "_id = ?", new String[] {String.valueOf(featuredMedia.id)});
    }

    /*-----------------------------------------End Featured Media Table--------------------------------------------------*/

    /*----------------------------------------Job History Table------------------------------------------------------*/

    public void deleteJobHistory(Context context){
        // Checks the context passed in, not the stored field.
        if (null == context){
            return;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Clears every applied-job record. The jobs table is not affected.
        String query = "DELETE FROM " + TABLE_JOB_HISTORY;

        db.execSQL(query);
    }

    /*----------------------------------------End Job History Table------------------------------------------------------*/

    /*----------------------------------------Utilities Table--------------------------------------------------*/
    private List<String> getTableColumnNames(String table, SQLiteDatabase db){
        // Column names in declared order. A table that does not exist gives an empty list.
        List<String> names = new ArrayList<>();
        // table_info returns one row per column: cid, name, type, notnull, dflt_value and pk.
        String query = "PRAGMA table_info(" + table + ")";
        Cursor cursor = db.rawQuery(query, null);
        // move to first row
        if (cursor.moveToFirst()) {
            // Reached only when the table has at least one column.
            do {
                // Column 1 of table_info is the column name
                names.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        // Called only from updateTable, which runs them against the same database handle.
        return names;
    }

    /**
     * Rebuilds a table on the current layout while keeping its data. It renames the live table
     * aside, creates a fresh one, copies over the columns both versions share, then drops the old
     * copy. Columns that were removed lose their data, and new columns start as NULL.
     */
    private void updateTable(SQLiteDatabase db, String tableName, String tableCreationString){
        // Creates the table first if it is missing, so the rename below always has a table to act
        // on.
        db.execSQL(tableCreationString);
        // Captures the columns as they exist on the device before the rebuild.
        List<String> oldTableColumnNames = getTableColumnNames(tableName, db);
        // Moves the old data aside under the temp_ prefix so the real name is free for the new
        // layout.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO 'temp_" + tableName + "'");
        // This time the table is created fresh, because the name no longer exists.
        db.execSQL(tableCreationString);
        // The columns of the current layout.
        List<String> currentTableColumnNames = getTableColumnNames(tableName, db);

        // Keeps only the old names that still exist, in their old order. For example, old a,b,c
        // against new a,c,d leaves a,c: b is dropped and d stays NULL.
        oldTableColumnNames.retainAll(currentTableColumnNames); // Intersect the lists

        // Joins the names with commas, such as "a,c", for use in both column lists below.
        String cols = StringUtils.join(oldTableColumnNames, ",");
        // The same names appear on both sides, so values match by column name even if the new
        // layout orders columns differently.
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s FROM temp_%s", tableName, cols, cols, tableName));
        // Removes the renamed copy once its data has been copied across.
        db.execSQL("DROP TABLE 'temp_" + tableName + "'");
    }
}
