package evsaria.foundations.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import evsaria.foundations.AppBase;
import evsaria.foundations.R;
import evsaria.foundations.utils.BroadcastManager;

/**
 * Base of the app's screens. While in the foreground it is AppBase's current activity and tells
 * the user, in a snackbar, when a call timed out or the server wants a newer app version.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver foundationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastManager.ACTION_TIMEOUT.equals(intent.getAction())) {
                showSnackBar(getString(R.string.foundations_timeout));
            } else if (BroadcastManager.ACTION_UPGRADE_REQUIRED.equals(intent.getAction())) {
                showSnackBar(getString(R.string.foundations_upgrade_required));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (AppBase.getInstance() != null) {
            AppBase.getInstance().setCurrentActivity(this);
        }
        BroadcastManager.registerReceiver(this, foundationsReceiver,
                BroadcastManager.ACTION_TIMEOUT, BroadcastManager.ACTION_UPGRADE_REQUIRED);
    }

    @Override
    protected void onPause() {
        BroadcastManager.unregisterReceiver(this, foundationsReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (AppBase.getInstance() != null && AppBase.getInstance().getCurrentActivity() == this) {
            AppBase.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Shows a long snackbar at the bottom of this screen's content.
     */
    public void showSnackBar(String message) {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(content, message, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(Integer.MAX_VALUE);
        snackbar.show();
    }
}
