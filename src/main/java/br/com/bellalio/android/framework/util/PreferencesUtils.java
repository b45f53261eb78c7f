/*
 * Typed read, write and remove helpers over the app's default SharedPreferences. Every call
 * fetches the preferences afresh, and each resource-id overload delegates to its String-key twin,
 * so both forms address the same entry; long values have String-key overloads only.
 */
package br.com.bellalio.android.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Acesso as shared preferences padrao do app. Chaves int sao ids de string resolvidos com
 * context.getString(id).
 */
public class PreferencesUtils {

	/**
	 * The default file is the same one the version-control PreferenceUtils uses, so keys from both
	 * helpers share one namespace.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		// Reading a key stored with a different type throws ClassCastException rather than
		// returning defaultValue.
		return getPreferences(context).getString(key, defaultValue);
	}

	public static String getStringPreference(Context context, int keyResId, String defaultValue) {
		// An id that names no string resource throws Resources.NotFoundException before the
		// preferences are read.
		return getStringPreference(context, context.getString(keyResId), defaultValue);
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean getBooleanPreference(Context context, int keyResId, boolean defaultValue) {
		return getBooleanPreference(context, context.getString(keyResId), defaultValue);
	}

	public static long getLongPreference(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void savePreference(Context context, String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a read
		// right after sees the new value.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static void savePreference(Context context, int keyResId, String value) {
		savePreference(context, context.getString(keyResId), value);
	}

	public static void savePreference(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void savePreference(Context context, int keyResId, boolean value) {
		savePreference(context, context.getString(keyResId), value);
	}

	public static void savePreference(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	public static void removePreference(Context context, String key) {
		// Removing a key that was never saved changes nothing.
		getPreferences(context).edit().remove(key).apply();
	}

	public static void removePreference(Context context, int keyResId) {
		removePreference(context, context.getString(keyResId));
	}
}
