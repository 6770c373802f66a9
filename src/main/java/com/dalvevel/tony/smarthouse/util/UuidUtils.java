/*
 * Gives the app a random UUID, created once and kept in private shared preferences. Later calls
 * return the same value while the stored entry exists.
 */
package com.dalvevel.tony.smarthouse.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtils {

    private static final String PREFERENCE = "uuid_preference";
    private static final String KEY = "uuid";

    private final SharedPreferences preferences;

    private UuidUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    public static UuidUtils buildID(Context context) {
        return new UuidUtils(context);
    }

    public UuidUtils check() {
        if (!preferences.contains(KEY)) {
            // contains() keeps an existing ID from being overwritten. commit() writes
            // synchronously, so the value is already stored when getUUID reads it.
            preferences.edit().putString(KEY, UUID.randomUUID().toString()).commit();
        }
        return this;
    }

    public static String getUUID(Context context) {
        return buildID(context).check().preferences.getString(KEY, "");
    }
}
