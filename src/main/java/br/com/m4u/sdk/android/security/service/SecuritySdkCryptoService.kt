package br.com.m4u.sdk.android.security.service

/**
 * Cryptography Service to manage sensitive data.
 */
interface SecuritySdkCryptoService {

    /**
     * Encrypt function
     *
     * @param deviceToken the device token.
     */
    fun encrypt(deviceToken: String): String?
}
