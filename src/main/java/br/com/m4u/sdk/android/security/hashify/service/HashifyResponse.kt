package br.com.m4u.sdk.android.security.hashify.service

import br.com.m4u.sdk.android.security.transport.RemoteResponse

/**
 * Body of the Hashify tokenize response; the default value gives Gson a no-arg constructor.
 */
data class HashifyResponse(val token: String = "") : RemoteResponse()
