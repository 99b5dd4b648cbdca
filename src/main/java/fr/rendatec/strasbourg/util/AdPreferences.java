/*
 * Keeps two values in the default shared preferences: a NO_ADS flag, which defaults to false, and
 * a counter of displayed results.
 */
package fr.rendatec.strasbourg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AdPreferences {

	/**
	 * Toggles the "NO_ADS" preference.
	 *
	 * @param context
	 */
	public static void toggleNoAds(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the flag (false if unset) and stores the opposite; apply writes asynchronously.
		sharedPreferences.edit().putBoolean("NO_ADS", !sharedPreferences.getBoolean("NO_ADS", false)).apply();
	}

	public static int incrementResultDisplayedCount(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int count = sharedPreferences.getInt("result_displayed_count", 0);
		// The pre-increment stores and returns the new count, so the first call stores and returns
		// 1.
		sharedPreferences.edit().putInt("result_displayed_count", ++count).apply();
		return count;
	}
}
