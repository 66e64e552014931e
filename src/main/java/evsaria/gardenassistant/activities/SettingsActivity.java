/*
 * Settings screen that fills the email and name fields from a server round trip and wires the
 * logout button. onCreate sets up the toolbar, starts updateUser and then looks up the views. The
 * fields get text only when the success callback later runs with the User returned by
 * AuthService.updateUser.
 */
package evsaria.gardenassistant.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialEditText;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.AuthManager;
import evsaria.foundations.data.AuthService;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.model.User;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;

/**
 * Shows the logged-in user's email and display name. The logout button logs out through
 * AuthManager, which opens the login screen.
 */
public class SettingsActivity extends BaseActivity {

    MaterialEditText emailView;
    MaterialEditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle("Ustawienia");

        // getSupportActionBar may return null, so the up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        GoogleAnaliticsHelper.trackScreen("Settings");

        updateUser();

        Button logoutButton = findViewById(R.id.logout_button);

        emailView = findViewById(R.id.email);
        nameView = findViewById(R.id.display_name);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthManager.getInstance().logout();
            }
        });
    }


    private void updateUser() {
        PreferenceManager.getDefaultSharedPreferences(this);
        // The locally stored logged user is sent to updateUser, and the fields show the email and
        // display_name of the User the server returns, not of this local copy.
        User user = AuthManager.getInstance().getLoggedUser();

        DataSuccessCallback successCallback = new DataSuccessCallback<User>() {
            @Override
            public void run() {
                emailView.setText(getValue().email);
                nameView.setText(getValue().display_name);
            }
        };

        DataManager dataManager = new DataManager();
        // Only a success callback is passed, so nothing here updates the fields when the call
        // fails.
        dataManager.call(DataConnection.getService(AuthService.class).updateUser(user), successCallback);
    }
}
