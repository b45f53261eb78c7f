/*
 * Retrofit declaration of the tokenize endpoint, a JSON POST that carries the API key in the
 * x-api-key header.
 */
package br.com.m4u.sdk.android.security.hashify.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface HashifyConnector {

    @Headers("Content-Type: application/json")
    @POST("/api/v2/hashify")
    fun tokenize(@Header("x-api-key") xApiKey: String, @Body request:HashifyRequest ): Call<HashifyResponse>
}
