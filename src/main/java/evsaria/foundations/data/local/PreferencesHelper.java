/*
 * Wraps one private SharedPreferences file with typed getters and setters for any key, plus fixed
 * keys for the API context segment, the access and refresh tokens and the tenant identifier. Each
 * setter opens a new editor and calls apply(), so the value is visible to readers at once and
 * written to disk in the background. Getters return the caller's default, or a fixed default or
 * null for the fixed keys, when a key has never been written. DataCallInterceptor and
 * DataConnection read the token, context and API URL from here, so they see a new value on their
 * next request or service build.
 */
package evsaria.foundations.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Set;

public class PreferencesHelper {

    private final SharedPreferences preferences;
    private final Gson gson;

    public PreferencesHelper(Context context) {
        // Android returns the same SharedPreferences object for the same file name, so separate
        // helper instances in one process share their data.
        preferences = context.getSharedPreferences("preferences_evsaria_foundations", Context.MODE_PRIVATE);
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz")
                .create();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Removes every key, including both tokens and the context, so getContext() returns "default"
     * afterwards.
     */
    public void clear() {
        getPreferences().edit().clear().apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the key already holds a value of another
     * type. The same holds for every typed getter below.
     */
    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(final String key, final boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    /**
     * Returns null, not an empty set, when the key is absent.
     */
    public Set<String> getStringSet(String key) {
        return getPreferences().getStringSet(key, null);
    }

    public void putContext(String context) {
        getPreferences().edit().putString("PREF_KEY_CONTEXT", context).apply();
    }

    /**
     * Falls back to "default", which DataConnection then uses as a URL path segment when context
     * mode is on.
     */
    public String getContext() {
        return getPreferences().getString("PREF_KEY_CONTEXT", "default");
    }

    public void putAccessToken(String accessToken) {
        getPreferences().edit().putString("PREF_KEY_ACCESS_TOKEN", accessToken).apply();
    }

    /**
     * Null means no token is stored, and DataCallInterceptor then sends no Authorization header.
     */
    public String getAccessToken() {
        return getPreferences().getString("PREF_KEY_ACCESS_TOKEN", null);
    }

    public void putRefreshToken(String refreshToken) {
        // The stored key name differs from the method name, so renaming it would lose tokens
        // already saved.
        getPreferences().edit().putString("PREF_KEY_REFRESH_ACCESS_TOKEN", refreshToken).apply();
    }

    public String getRefreshToken() {
        return getPreferences().getString("PREF_KEY_REFRESH_ACCESS_TOKEN", null);
    }

    public void putTenantIdentifier(String tenantIdentifier) {
        getPreferences().edit().putString("PREF_KEY_TENANT_IDENTIFIER", tenantIdentifier).apply();
    }

    public String getTenantIdentifier() {
        return getPreferences().getString("PREF_KEY_TENANT_IDENTIFIER", null);
    }

}
