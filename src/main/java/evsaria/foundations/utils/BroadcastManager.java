package evsaria.foundations.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import evsaria.foundations.AppBase;

/**
 * App-internal broadcasts (they never leave the process). Any thread may send; receivers run on
 * the main thread. BaseActivity receives the two actions below while it is in the foreground.
 */
public class BroadcastManager {

    /**
     * Sent by DataManager when a call timed out.
     */
    public static final String ACTION_TIMEOUT = "evsaria.android.foundations.timeout";
    /**
     * Sent by DataCallInterceptor when the server answers 426: this app version is too old.
     */
    public static final String ACTION_UPGRADE_REQUIRED = "evsaria.android.foundations.upgrade_required";

    /**
     * Does nothing before AppBase has set its context.
     */
    public static void sendBroadcast(String action) {
        Context context = AppBase.getAppContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }
}
