/*
 * Sends an identifier and channel for tokenization and answers asynchronously through a Retrofit
 * callback.
 */
package br.com.m4u.sdk.android.security.connector

import br.com.m4u.sdk.android.security.transport.RemoteResponse
import retrofit2.Callback

interface SecuritySdkRepository<T: RemoteResponse> {

    fun tokenize(identifier: String, channel:String, callback: Callback<T>)
}
