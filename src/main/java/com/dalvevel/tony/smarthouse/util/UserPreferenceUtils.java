/*
 * Stores and reads string and int values in one private SharedPreferences file named by
 * USER_PREFERENCE. The file is opened lazily from the application instance on first use. Saves
 * commit synchronously and swallow any exception, so a failed write gives the caller no signal.
 */
package com.dalvevel.tony.smarthouse.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevel.tony.smarthouse.SmartApplication;

public class UserPreferenceUtils {
	private static final String USER_PREFERENCE = "user_preference";
	private static SharedPreferences mUserPreference;
	
	public static SharedPreferences ensureIntializePreference() {		
		// Lazy opening means the application instance must exist before the first read or save.
		if (mUserPreference == null) {
			mUserPreference = SmartApplication.getInstance().getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
		}
		return mUserPreference;
	}
	
	public static void save(String key, String value) {
		try {
			SharedPreferences.Editor editor = ensureIntializePreference().edit();
			editor.putString(key, value);
			editor.commit();
		} catch(Exception e) {
			
		}
	}
	
	public static String read(String key, String defaultValue) {
		return ensureIntializePreference().getString(key, defaultValue);
	}

	public static void save(String key, int value) {
		try {
			SharedPreferences.Editor editor = ensureIntializePreference().edit();
			editor.putInt(key, value);
			editor.commit();
		} catch(Exception e) {
			
		}
	}
	
	public static int read(String key, int defaultValue) {
		// getInt throws if the key holds a string, since both save overloads write into the same
		// key space.
		return ensureIntializePreference().getInt(key, defaultValue);
	}
}
