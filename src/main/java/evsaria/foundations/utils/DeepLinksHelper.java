package evsaria.foundations.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the query parameters of the link that opened the app, for screens shown later (e.g. an
 * invitation dialog reading "token"). The launcher hands the link over with setParams.
 */
public class DeepLinksHelper {

    private static DeepLinksHelper instance;
    private final Map<String, String> params = new HashMap<>();

    private DeepLinksHelper() {
    }

    public static synchronized DeepLinksHelper getInstance() {
        if (instance == null) {
            instance = new DeepLinksHelper();
        }
        return instance;
    }

    /**
     * Replaces the kept parameters with those of the given link (its first value of each name).
     * A null link, or one without a query, clears them.
     */
    public synchronized void setParams(Uri uri) {
        params.clear();
        if (uri == null || !uri.isHierarchical()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
    }

    /**
     * The value of the named parameter of the last link, or null when it had none.
     */
    public synchronized String getParam(String name) {
        return params.get(name);
    }
}
