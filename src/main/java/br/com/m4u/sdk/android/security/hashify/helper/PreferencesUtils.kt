/*
 * Reads and writes string values in the app's private SharedPreferences file, which is named after
 * the package name, so every instance shares the same store.
 */
package br.com.m4u.sdk.android.security.hashify.helper

import android.content.Context
import android.content.SharedPreferences

internal class PreferencesUtils(private val context: Context) {

    private fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun getStringPreference(prefKey: String, defaultValue: String): String? {
        return getSharedPreferences().getString(prefKey, defaultValue)
    }

    fun savePreference(prefKey: String, newValue: String) {
        val editor = getSharedPreferences().edit()
        editor.putString(prefKey, newValue)
        // commit writes synchronously on the calling thread, so a read that follows sees the new
        // value.
        editor.commit()
    }

}
