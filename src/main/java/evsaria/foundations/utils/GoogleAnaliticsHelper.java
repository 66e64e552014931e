package evsaria.foundations.utils;

import com.google.android.gms.analytics.Tracker;

import evsaria.foundations.AppBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen views and events through AppBase's tracker. Without a tracker (no tracker ID in
 * the config, or before the app has started) both calls do nothing.
 */
public class GoogleAnaliticsHelper {

    private static Tracker getTracker() {
        if (AppBase.getInstance() == null) {
            return null;
        }
        return AppBase.getInstance().getGATracker();
    }

    public static void trackScreen(String screenName) {
        Tracker tracker = getTracker();
        if (tracker == null) {
            return;
        }
        tracker.setScreenName(screenName);
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        tracker.send(hit);
    }

    public static void trackEvent(String category, String action) {
        Tracker tracker = getTracker();
        if (tracker == null) {
            return;
        }
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        tracker.send(hit);
    }
}
