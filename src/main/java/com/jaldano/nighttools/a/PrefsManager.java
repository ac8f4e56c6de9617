/*
 * Process-wide access to the app's private "NightTools" preference file for int values. The first
 * getInstance call creates the single instance and later calls return it.
 */
package com.jaldano.nighttools.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsManager {
	private static PrefsManager instance;
	private SharedPreferences prefs;
	private Context context;

	private PrefsManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("NightTools",
				Context.MODE_PRIVATE);
	}

	public static PrefsManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		// Stores the application context rather than the caller's, so the static does not keep an
		// activity alive.
		instance = new PrefsManager(context.getApplicationContext());
		return instance;
	}

	public final int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public final boolean putInt(String key, int value) {
		// commit writes synchronously and returns whether the write succeeded.
		return prefs.edit().putInt(key, value).commit();
	}
}
