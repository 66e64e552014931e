// Stand-in for Firebase instance ids, which need Google's servers: the id is generated on the device and kept in SharedPreferences; no push token is issued.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Gives this installation a stable id: generated once, then read back from its own preferences
 * file, so it stays the same across starts until the app's data is cleared.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id_stand_in";
    private static final String KEY_ID = "instance_id";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getId() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    /**
     * Push tokens come from Google's servers, so there is none: always null.
     */
    public String getToken() {
        return null;
    }
}
