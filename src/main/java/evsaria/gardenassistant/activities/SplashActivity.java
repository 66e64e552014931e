package evsaria.gardenassistant.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.AuthManager;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.utils.DeepLinksHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.HandleInvitationDialogFragment;

/**
 * The app's start. Shows the splash layout, keeps the query parameters of the link that opened
 * it, signs in (refreshing the stored token, else as a guest) and then shows the invitation of
 * the link, or starts the app. A failed sign-in is shown on the splash with a retry button.
 */
public class SplashActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView messageView;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppBase.getConfig().getSplashLayout());

        progressBar = findViewById(R.id.splash_progress);
        messageView = findViewById(R.id.splash_message);
        retryButton = findViewById(R.id.splash_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // An invitation link carries who, email and token; any other start clears them.
        DeepLinksHelper.getInstance().setParams(getIntent().getData());

        GoogleAnaliticsHelper.trackScreen("Splash");

        signIn();
    }

    private void signIn() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(R.string.splash_signing_in);
        retryButton.setVisibility(View.GONE);

        final Runnable onSignedIn = new Runnable() {
            @Override
            public void run() {
                onSignedIn();
            }
        };

        final DataFailureCallback onGuestLoginFailed = new DataFailureCallback() {
            @Override
            public void run() {
                showSignInError();
            }
        };

        // With no stored token, or a token the server no longer refreshes, the user signs in as a
        // guest.
        DataFailureCallback onAuthFailed = new DataFailureCallback() {
            @Override
            public void run() {
                AuthManager.getInstance().anonymousLogin(onSignedIn, onGuestLoginFailed);
            }
        };

        // Forced: the stored refresh token goes in the body.
        AuthManager.getInstance().authenticate(onSignedIn, onAuthFailed, true);
    }

    private void onSignedIn() {
        if (DeepLinksHelper.getInstance().getParam("token") != null) {
            // The dialog starts the app when it closes.
            HandleInvitationDialogFragment.show(this);
        } else {
            ((App) App.getInstance()).startApp();
        }
    }

    private void showSignInError() {
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.splash_sign_in_failed);
        retryButton.setVisibility(View.VISIBLE);
    }
}
