package br.com.m4u.sdk.android.security.transport

/**
 * Response passed to both the onSuccess and onGenericError listener callbacks.
 */
class SecuritySdkResponse(
    /**
     * Whether the authentication succeeded.
     */
    val isSuccessfulAuthenticated: Boolean,
    /**
     * The response message.
     */
    val message: String
)
