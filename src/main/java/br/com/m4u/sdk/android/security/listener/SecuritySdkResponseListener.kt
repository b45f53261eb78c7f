package br.com.m4u.sdk.android.security.listener

import br.com.m4u.sdk.android.security.transport.SecuritySdkResponse

/**
 * Response callback listener.
 */
interface SecuritySdkResponseListener {

    /**
     * Successful response callback. The response {@see SecuritySdkResponse} is provided
     * to this function.
     */
    fun onSuccess(response: SecuritySdkResponse)
    /**
     * Unsuccessful response callback. The response {@see SecuritySdkResponse} is provided
     * to this function.
     */
    fun onGenericError(response: SecuritySdkResponse)
}
