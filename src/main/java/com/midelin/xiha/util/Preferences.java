/*
 * Each getPrefer call makes a new wrapper over the same private SharedPreferences file, so all
 * instances read and write the same values.
 */
package com.midelin.xiha.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (uid, toyId, nickName, ...), kept in one SharedPreferences file.
 */
public class Preferences {

	private static final String NAME = "xiha";
	private final SharedPreferences mPrefs;

	private Preferences(Context context) {
		// Uses the application context, so no activity is held.
		mPrefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static Preferences getPrefer(Context context) {
		return new Preferences(context);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks until the value is stored, unlike apply.
		mPrefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
