/*
 * Typed get, save and remove helpers over the app's default SharedPreferences, the same store the
 * framework PreferencesUtils uses.
 */
package br.com.bellalio.versioncontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Acesso às shared preferences padrão do app.
 */
public class PreferenceUtils {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getIntPreference(Context context, String key, int defaultValue) {
		// A key saved as a String throws ClassCastException here instead of returning
		// defaultValue.
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void savePreference(Context context, String key, int value) {
		// apply updates memory now and disk later, so an immediate read sees the value.
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static void savePreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static void removePreference(Context context, String key) {
		getPreferences(context).edit().remove(key).apply();
	}
}
