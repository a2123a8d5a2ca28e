package com.galmevex.pay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the private SharedPreferences file "share". init must run before any get or
 * put, because prefs stays null until then. Writes use commit, which blocks until the value is
 * saved, and its result is ignored. The payment flows use it to remember the last accepted number.
 */
class PrefsStore {

	private static SharedPreferences prefs;

	private final static String prefsName = "share";

	static void init(Context ctx) {
		prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
