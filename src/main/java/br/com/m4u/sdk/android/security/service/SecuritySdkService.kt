package br.com.m4u.sdk.android.security.service

/**
 * Main service interface for authentication.
 */
interface SecuritySdkService {

    /**
     * Validate the channel access privileges.
     */
    fun authenticate(channel: String)
}
