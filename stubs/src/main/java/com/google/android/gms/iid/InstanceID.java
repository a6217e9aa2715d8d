// Stand-in for Google Play services InstanceID (com.google.android.gms.iid.InstanceID): an id for
// this app installation, made once and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        synchronized (InstanceID.class) {
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                // A random UUID here; Google's ids are shorter strings derived from a key pair.
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
