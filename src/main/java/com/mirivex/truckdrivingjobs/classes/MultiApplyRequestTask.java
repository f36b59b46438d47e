/*
 * Sends the user's profile as a form-encoded POST to the multi-carrier application endpoint on a
 * background thread and reports the outcome to a MultiApplyListener. doInBackground maps User
 * fields to the form's parameter names and returns the response body, or an empty string on any
 * failure, with the details kept in the bundle. onPostExecute treats an empty result as failure.
 * On success it passes the body to the listener and then saves the user through the view model's
 * database. addListener must be called before execute, because onPostExecute calls the listener
 * without a null check.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MultiApplyRequestTask extends AsyncTask<String, String, String> {
    private User user;
    private Bundle bundle;
    private MultiApplyListener multiApplyListener;

    public MultiApplyRequestTask(User user) {
        this.user = user;
    }

    public void addListener(MultiApplyListener requestInterface) {
        multiApplyListener = requestInterface;
    }

    @Override
    protected String doInBackground(String... strings) {
        URL url = null;
        String result = new String();
        HttpURLConnection urlConnection = null;
        // Recreated on each run; holds the response code or exception message that requestFailed
        // receives.
        bundle = new Bundle();

        try {
            url = new URL(TDJ.getContext().getString(R.string.multicarrier_application_url));
            urlConnection = (HttpURLConnection) url.openConnection();
            // setDoOutput allows a request body; the body is written to the output stream and
            // closed below before the response is read.
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            HashMap<String, String> params = new HashMap<>();
            params.put("full_name", user.getFirstName() + " " + user.getLastName());
            params.put("email", user.getEmail());
            params.put("address_1", user.getStreetAddress());
            params.put("city", user.getCity());
            params.put("state", user.getState());
            params.put("zip", user.getZip());
            params.put("phone_cell", user.getPhone());
            // Each driver-type flag is 1 when the string at that index of
            // driverTypeIdentifierArray contains the user's driver type; String.contains returns
            // true for an empty driver type, so all three flags would then be 1.
            params.put("company_driver", TDJ.getContext().getResources().getStringArray(R.array.driverTypeIdentifierArray)[0].contains(user.getDriverType()) ? "1" : "0");
            params.put("owner_operator", TDJ.getContext().getResources().getStringArray(R.array.driverTypeIdentifierArray)[1].contains(user.getDriverType()) ? "1" : "0");
            // A case-sensitive substring test for "team" in the user's team/solo value.
            params.put("team", user.getTeamSolo().contains("team") ? "1" : "0");
            params.put("total_otr_years", user.getYearsOtrExp());
            params.put("student", TDJ.getContext().getResources().getStringArray(R.array.driverTypeIdentifierArray)[2].contains(user.getDriverType()) ? "1" : "0");
            params.put("dry_van", user.getHaulType().isVan() ? "1" : "0");
            params.put("flatbed", user.getHaulType().isFlatbed() ? "1" : "0");
            params.put("hazmat", user.getEndorsement().isHazmat() ? "1" : "0");
            params.put("tanker", user.getEndorsement().isTanker() ? "1" : "0");
            // These categories, and the date, total and opt-in fields below, are always sent with
            // fixed values instead of user data.
            params.put("auto", "0");
            params.put("specialized", "0");
            params.put("reefer", user.getHaulType().isReefer() ? "1" : "0" );
            params.put("hhg", "0");
            params.put("dui", user.getDui());
            params.put("felony", user.getFelony());
            params.put("tickets", user.getTickets().toString());
            params.put("accidents", user.getAccidents());
            params.put("currently_employed", user.getCurrentlyEmployed());
            params.put("dui_date", "");
            params.put("felony_date", "");
            params.put("ticket_total", "");
            params.put("accident_total", "");
            params.put("site_ID", TDJ.getContext().getResources().getString(R.string.gatheringSiteId));
            params.put("job_alerts_opt_in_all", "");
            params.put("sms_alerts_opt_in", "");
            params.put("job_alerts_opt_in", "");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // TDJ.getPostDataString turns the map into the body text; because a HashMap is used,
            // the order of the parameters is not fixed.
            writer.write(TDJ.getPostDataString(params));

            writer.flush();
            writer.close();
            os.close();

            // getResponseCode waits for the server's status line after the body written above.
            int responseCode =urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    int count;
                    byte data[] = new byte[1024];
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // The body is read in 1024-byte chunks and decoded as UTF-8 once complete.
                    while ((count = in.read(data)) != -1) {
                        body.write(data, 0, count);
                    }
                    result = body.toString("UTF-8");

                } catch (IOException e) {
                    // A read failure returns an empty string at once and drops any partial body;
                    // the finally block still disconnects.
                    e.printStackTrace();
                    bundle.putString("io_failure",e.getMessage());
                    return "";
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } else {
                // A status other than 200 leaves result empty, so the listener gets requestFailed
                // with this code.
                bundle.putInt("response_code",responseCode);
                urlConnection.disconnect();
            }
        }
        catch (IOException e) {
            // Connection and write failures also end with an empty result and the exception
            // message in the bundle.
            if (urlConnection != null) urlConnection.disconnect();
            bundle.putString("http_request_failure",e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // A 200 response with an empty body is also reported as a failure.
        if (response.equals("")) {
            // Some sort of failure
            multiApplyListener.requestFailed(bundle);
            return;
        }
        multiApplyListener.requestSuccess(response);

        // The user is saved only after a successful response, through a view model created with a
        // new TDJ instance as its application.
        TDJViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(new TDJ()).create(TDJViewModel.class);
        viewModel.db.updateUser(user);
    }

    /**
     * Both callbacks run on the main thread from onPostExecute.
     */
    public static interface MultiApplyListener {
        void requestSuccess(String response);
        void requestFailed(Bundle bundle);
    }
}
