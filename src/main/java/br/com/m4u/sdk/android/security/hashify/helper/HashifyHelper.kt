/*
 * Stores and reads the token returned by the tokenize call through PreferencesUtils under one
 * fixed key. A device counts as authenticated once a non-empty value is stored.
 */
package br.com.m4u.sdk.android.security.hashify.helper

import android.content.Context

internal class HashifyHelper(private val context: Context) {

    private val preferences = PreferencesUtils(context)
    private val SHRED_PREFE_ID = "prefKey_hashifyToken"
    private val DEFAULT_VALUE = ""

    /**
     * Returns false until a token has been saved, because the read then falls back to
     * DEFAULT_VALUE, whose length is zero.
     */
    fun isAuthenticatedByDeviceEncrypt(): Boolean {
        val encrypt_in_prefs = getDeviceEncryptedByHashify()
        if ((encrypt_in_prefs != null) && (encrypt_in_prefs.length > 0)) {
            return true
        } else {
            return false
        }
    }

    fun saveDeviceEncryptedByHashify(deviceEncrypt:String) {
        preferences.savePreference(SHRED_PREFE_ID, deviceEncrypt)
    }

    fun getDeviceEncryptedByHashify() : String? {
        return preferences.getStringPreference(SHRED_PREFE_ID, DEFAULT_VALUE)
    }

}
