/*
 * Sends a user's profile as JSON in an HTTPS POST on a background thread and stores the server's
 * reply in the local database. Callers set the user with setUser, register either or both
 * listeners, then execute. doInBackground returns the response body, or an empty string on
 * failure. On failure it fills the bundle field with details, which onPostExecute passes to the
 * listeners and to an analytics event. On success the reply is parsed into a new User, which is
 * added to the database when the sent user had no id and otherwise updates the stored record.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileRequestTask extends AsyncTask<String, String, String>
{
    /**
     * Must be set through setUser before execute, because doInBackground reads its links and JSON
     * straight away.
     */
    private User user;
    /**
     * Must be registered when sending a user without an id, because onPostExecute calls
     * newUserTaskCompleted on it directly after a successful insert.
     */
    private NewUserRequestTaskInterface newUserRequestTaskInterface;
    private UserProfileRequestTaskInterface userProfileRequestTaskInterface;
    private TDJViewModel tdjViewModel;
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Failure details built by doInBackground and read by onPostExecute; a fresh bundle is made on
     * each run.
     */
    private Bundle bundle;

    public interface NewUserRequestTaskInterface
    {
        void newUserTaskCompleted();
        void newUserTaskFailed(Bundle bundle);
    }

    public interface UserProfileRequestTaskInterface
    {
        void userUpdateSuccess();
        void userUpdateFail(Bundle bundle);
    }

    public UserProfileRequestTask()
    {
        // create builds a new TDJViewModel outside any ViewModelStore, so this task gets its own
        // instance and its own DataBaseHandler.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(new TDJ()).create(TDJViewModel.class);
    }

    public void addNewUserCreatedListener(NewUserRequestTaskInterface listener)
    {
        newUserRequestTaskInterface = listener;
    }

    public void addUserProfileUpdateListener(UserProfileRequestTaskInterface listener)
    {
        userProfileRequestTaskInterface = listener;
    }

    @Override
    protected String doInBackground(String... strings)
    {
        bundle = new Bundle();
        PackageInfo pInfo;
        PackageManager packageManager = TDJ.getContext().getPackageManager();

        String advertId;
        String versionName = "";
        String appOs;

        SharedPreferences sharedPreferences = TDJ.getContext().getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        // advertId falls back to an empty string and app_os to Android when the preferences hold
        // no value.
        advertId = sharedPreferences.getString("advertId", "");
        appOs = sharedPreferences.getString("app_os", "Android");

        try
        {
            // If the package lookup fails, versionName stays empty and is still sent.
            pInfo = packageManager.getPackageInfo(TDJ.getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        String urlString = "";

        // With no update link, the new-user URL from resources is used; otherwise the request goes
        // to the user's own update link.
        if (user.getApiLinks().update == null || user.getApiLinks().update.equals(""))
            urlString = TDJ.getContext().getString(R.string.new_user_request_url);
        else
            urlString = user.getApiLinks().update;

        try
        {
            if (urlString.contains("http:"))
                urlString = urlString.replace("http:", "https:");

            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(urlString).openConnection();
            urlConnection.setRequestProperty("Authorization", TDJ.getContext().getString(R.string.authorizationValue));
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // Three extra fields are added under keys read from string resources: device id, app
            // version and OS. A failed put is only printed, and the rest of the object is still
            // sent.
            JSONObject userJSONObject = user.getUserJSONObject();

            try {
                userJSONObject.put(TDJ.getContext().getString(R.string.deviceId), advertId);
                userJSONObject.put(TDJ.getContext().getString(R.string.app_version), versionName);
                userJSONObject.put(TDJ.getContext().getString(R.string.os), appOs);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            writer.write(userJSONObject.toString());

            // The body must be written and closed before getResponseCode, which completes the
            // request and waits for the status.
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            // Only 200 counts as success. Any other status, even another 2xx, is recorded as
            // response_code and leads to the empty-string failure path.
            if (responseCode == HttpsURLConnection.HTTP_OK)
            {

                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // Reads in 1024-byte chunks until read returns -1, then decodes the whole
                    // buffer as UTF-8, so multibyte characters split across chunks stay intact.
                    byte[] contents = new byte[1024];
                    int bytesRead = 0;

                    ByteArrayOutputStream response = new ByteArrayOutputStream();

                    while ((bytesRead = in.read(contents)) != -1)
                        response.write(contents, 0, bytesRead);

                    return response.toString("UTF-8");
                }
                catch (IOException e)
                {
                    // A read failure after a 200 falls through to the final empty return, and no
                    // bundle entry is added.
                    e.printStackTrace();
                }
                finally
                {
                    urlConnection.disconnect();
                }
            }

            else {
                bundle.putInt("response_code", responseCode);
                urlConnection.disconnect();
            }


        } catch (UnsupportedEncodingException e)
        {
            // UnsupportedEncodingException extends IOException, so it has to be caught first; each
            // catch stores its message under its own key.
            bundle.putString("unsupported_encoding", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            bundle.putString("http_request_failure", e.getMessage());
        }

        // The empty string is the one failure signal that onPostExecute checks for.
        return "";
    }

    /**
     * Runs on the main thread after doInBackground, so the listener callbacks and database writes
     * below happen on that thread.
     */
    protected void onPostExecute(String response)
    {
        if (response.equals(""))
        {
            // Even on failure the unsent user is written locally, so local edits are kept.
            tdjViewModel.db.updateUser(user);

            if (userProfileRequestTaskInterface != null)
            {
                userProfileRequestTaskInterface.userUpdateFail(bundle);
                // The sync-failed flag is set in this branch only when a profile-update listener
                // is registered.
                updateSharedPrefs();
            }

            if (newUserRequestTaskInterface != null)
                newUserRequestTaskInterface.newUserTaskFailed(bundle);

            firebaseAnalytics = FirebaseAnalytics.getInstance(TDJ.getContext());
            firebaseAnalytics.logEvent("user_profile_sync_fail", bundle);
        }

        else
        {
            // Required fields are read with getString or getInt, which throw when a key is missing
            // or cannot be converted. That jumps to the outer catch and abandons the whole sync.
            // Each optional field below has its own try, so a missing optional field just stays
            // unset.
            User syncedUser = new User();

            try
            {
                JSONObject jsonObject = new JSONObject(response);

                syncedUser.setId(jsonObject.getString(TDJ.getContext().getString(R.string.id)));
                syncedUser.setFirstName(jsonObject.getString(TDJ.getContext().getString(R.string.firstName)));
                syncedUser.setLastName(jsonObject.getString(TDJ.getContext().getString(R.string.lastName)));
                syncedUser.setEmail(jsonObject.getString(TDJ.getContext().getString(R.string.email)));
                syncedUser.setClientId(jsonObject.getString(TDJ.getContext().getString(R.string.clientId)));
                syncedUser.setSiteId(jsonObject.getInt(TDJ.getContext().getString(R.string.siteId)));
                syncedUser.setCreatedAt(jsonObject.getString(TDJ.getContext().getString(R.string.createdAt)));
                syncedUser.setUpdatedAt(jsonObject.getString(TDJ.getContext().getString(R.string.updatedAt)));
                syncedUser.setPhone(jsonObject.getString(TDJ.getContext().getString(R.string.phone)));
                syncedUser.setZip(jsonObject.getString(TDJ.getContext().getString(R.string.zip)));
                syncedUser.setApiLinks(jsonObject.getString(TDJ.getContext().getString(R.string.apiLinks)));

                try
                {
                    String driversLicenseClassA = jsonObject.getString(TDJ.getContext().getString(R.string.driversLicenseClassA));
                    boolean hasClassALicense;

                    // Any value other than yes in some letter case, such as No or Maybe, gives
                    // false.
                    hasClassALicense = driversLicenseClassA.equalsIgnoreCase("Yes");

                    syncedUser.setDriversLicenseClassA(hasClassALicense);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    // getInt also accepts a numeric string such as "3"; any other value leaves
                    // tickets unset.
                    int ticketsInt = jsonObject.getInt(TDJ.getContext().getString(R.string.tickets));

                    syncedUser.setTickets(ticketsInt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    // Hyphens from the server become en dashes before comparison with the resource
                    // array, so 1-2 becomes 1–2 and is stored only if an entry equals it ignoring
                    // case. With no match, yearsOtrExp stays unset.
                    String yearsOtrExp = jsonObject.getString(TDJ.getContext().getString(R.string.yearsOtrExp)).replace("-", "\u2013");
                    String[] otrExperience = TDJ.getContext().getResources().getStringArray(R.array.otrExperience);

                    for (String years : otrExperience)
                    {
                        if (years.equalsIgnoreCase(yearsOtrExp))
                        {
                            syncedUser.setYearsOtrExp(years);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    String driverType = jsonObject.getString(TDJ.getContext().getString(R.string.driverType));

                    // matches() needs the whole string to fit, case-sensitively, with a space or
                    // underscore as separator. So company driver and company_driver both map to
                    // company_driver, while Company Driver or prospective student with other text
                    // matches nothing and leaves the type unset.
                    Pattern companyDriver   = Pattern.compile("company(\\s|_)driver");
                    Pattern ownerOperator   = Pattern.compile("owner(\\s|_)operator");
                    Pattern student         = Pattern.compile("student");
                    Pattern prospect        = Pattern.compile("prospective(\\s|_)student");

                    if (companyDriver.matcher(driverType).matches())
                        syncedUser.setDriverType("company_driver");
                    else if (ownerOperator.matcher(driverType).matches())
                        syncedUser.setDriverType("owner_operator");
                    else if (student.matcher(driverType).matches())
                        syncedUser.setDriverType("student");
                    else if (prospect.matcher(driverType).matches())
                        syncedUser.setDriverType("prospective_student");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    String endorsement = jsonObject.getString(TDJ.getContext().getString(R.string.endorsement));

                    syncedUser.setEndorsement(endorsement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    String haulType = jsonObject.getString(TDJ.getContext().getString(R.string.haulType));

                    syncedUser.setHaulType(haulType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    String teamSolo = jsonObject.getString(TDJ.getContext().getString(R.string.teamSolo));

                    syncedUser.setTeamSolo(teamSolo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    boolean leasePurchase = jsonObject.getString(TDJ.getContext().getString(R.string.leasePurchase)).equalsIgnoreCase("Yes");
                    syncedUser.setLeasePurchase(leasePurchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try
                {
                    Boolean jobAlerts = jsonObject.getBoolean(TDJ.getContext().getString(R.string.jobAlerts));
                    syncedUser.setJobAlerts(jobAlerts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Android's org.json getString returns the text null for a JSON null, so that
                    // case is stored as an empty string.
                    syncedUser.setStreetAddress(jsonObject.getString(TDJ.getContext().getString(R.string.address)).equals("null") ? "" : jsonObject.getString(TDJ.getContext().getString(R.string.address)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    syncedUser.setCity(jsonObject.getString(TDJ.getContext().getString(R.string.city)).equals("null") ? "" : jsonObject.getString(TDJ.getContext().getString(R.string.city)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    syncedUser.setState(jsonObject.getString(TDJ.getContext().getString(R.string.state)).equals("null") ? "" : jsonObject.getString(TDJ.getContext().getString(R.string.state)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            catch (JSONException e)
            {
                // For a malformed or incomplete reply, the unsent user is saved locally, and the
                // parse message and the raw text go into the bundle.
                tdjViewModel.db.updateUser(user);

                bundle.putString("json_encoding_error", e.getMessage());
                bundle.putString("json_string", response);

                // Here the flag is set only when no update listener exists, the reverse of the
                // empty-response branch.
                if (userProfileRequestTaskInterface != null)
                    userProfileRequestTaskInterface.userUpdateFail(bundle);
                else
                    updateSharedPrefs();

                firebaseAnalytics = FirebaseAnalytics.getInstance(TDJ.getContext());
                firebaseAnalytics.logEvent("user_profile_sync_fail", bundle);

                return;
            }

            // A sent user without an id is inserted as a new row, and the listener is called only
            // when addNewUser returns a positive row id.
            if (user.getId() == null)
            {
                long newUserId = tdjViewModel.db.addNewUser(syncedUser);

                if (newUserId > 0)
                {
                    newUserRequestTaskInterface.newUserTaskCompleted();
                }
            }

            else
            {
                // The stored record is replaced with the server's copy, not the user that was
                // sent.
                tdjViewModel.db.updateUser(syncedUser);

                if (userProfileRequestTaskInterface != null)
                    userProfileRequestTaskInterface.userUpdateSuccess();
            }
        }
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Marks a failed profile sync with a true flag in the TDJInfo preferences, under a key from
     * resources; apply writes it asynchronously.
     */
    public void updateSharedPrefs()
    {
        SharedPreferences sharedPreferences = TDJ.getContext().getSharedPreferences("TDJInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putBoolean(TDJ.getContext().getString(R.string.userUpdateSyncFailed), true);
        prefsEditor.apply();
    }
}
