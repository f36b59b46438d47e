/*
 * Hosts the profile application form (UserApplicationFragment) in the profile container. The
 * fragment receives the "application_config" value from the launching intent (default 0) and the
 * intent's extras. Up and back leave the screen only when the fragment reports its required inputs
 * valid, or when no user is stored yet.
 */
package com.mirivex.truckdrivingjobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.User;

public class ProfileActivity extends AppCompatActivity {

    TDJViewModel tdjViewModel;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup for actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // Stays 0 when the intent carries no extras or no "application_config" entry.
        int applicationConfig = 0;
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if(extras != null) {
           applicationConfig = intent.getExtras().getInt("application_config", 0);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment by tag, so a new instance is
        // built only on first creation.
        Fragment applicationContainer = fragmentManager.findFragmentByTag("UserApplicationFragment");

        if(applicationContainer == null) {
            applicationContainer = UserApplicationFragment.newInstance(applicationConfig);
            // Applied after newInstance, so the intent's extras become the fragment's arguments
            // (null when there are none).
            applicationContainer.setArguments(extras);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses the same tag that onBackPressed looks up.
        fragmentTransaction.replace(R.id.profileContainer, applicationContainer, "UserApplicationFragment");
        fragmentTransaction.commit();
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(TDJViewModel.class);

        // Loaded once; onBackPressed uses it to let a user with no stored profile leave freely.
        user = tdjViewModel.db.getUser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                View profileContainer = findViewById(R.id.profileContainer);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the container's window token after the back
                // handling runs.
                imm.hideSoftInputFromWindow(profileContainer.getWindowToken(), 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        UserApplicationFragment userApplicationFragment = (UserApplicationFragment) getSupportFragmentManager().findFragmentByTag("UserApplicationFragment");
        // With a stored user and invalid required inputs, the press is consumed and the screen
        // stays open.
        if(userApplicationFragment.areRequiredInputsValid() || user.isNull()) {
            super.onBackPressed();
            setResult(Activity.RESULT_CANCELED);
        }
    }
}
