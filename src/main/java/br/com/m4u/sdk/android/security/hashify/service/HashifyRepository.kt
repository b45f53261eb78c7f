/*
 * Sends the tokenize request through Retrofit with Gson conversion and delivers the
 * HashifyResponse asynchronously to the caller's callback.
 */
package br.com.m4u.sdk.android.security.hashify.service

import br.com.m4u.sdk.android.security.connector.SecuritySdkRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class HashifyRepository(private val baseUrl:String,
                        private val apiKey: String) : SecuritySdkRepository<HashifyResponse> {

    /**
     * A new Retrofit instance is built for each tokenize call. Retrofit.Builder throws if baseUrl
     * is not a valid HTTP URL.
     */
    private fun build() : Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    override fun tokenize(identifier: String, channel:String, callback: Callback<HashifyResponse>) {
        prepareTokenizeToEnqueue(identifier, channel).enqueue(callback)
    }

    /**
     * The endpoint path starts with a slash, so only the scheme, host and port of baseUrl are used
     * and any path in it is dropped.
     */
    private fun prepareTokenizeToEnqueue(identifier: String, channel:String): Call<HashifyResponse> {
        return build().create(HashifyConnector::class.java)
                .tokenize(apiKey, HashifyRequest(identifier, channel))
    }

}
