package com.alrebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and small flags (notification switches, the chosen grade and subject, the
 * question draft, "getgradesucess"), kept in one SharedPreferences file of their own. "Clear cache"
 * clears only the files folders, so it keeps these flags and the grade database they describe.
 */
public class Preference {
	public static final String FILE = "xueba_preference";

	static SharedPreferences prefs(Context context) {
		// Every Context gives the same file, private to this app.
		return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static boolean getBoolPreferences(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void saveBoolPreferences(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is stored when this returns.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringPreferences(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void saveStringPreferences(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The list position of the chosen grade or subject in the choice dialog. */
	public static int getGradeCourse(Context context, String key, int def) {
		// This also holds ints that are not positions, such as the install version code.
		return prefs(context).getInt(key, def);
	}

	public static void saveGradeCourse(Context context, String key, int pos) {
		prefs(context).edit().putInt(key, pos).commit();
	}
}
