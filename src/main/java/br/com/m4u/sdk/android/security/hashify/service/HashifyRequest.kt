/*
 * JSON body of the tokenize call. Gson serializes both private fields.
 */
package br.com.m4u.sdk.android.security.hashify.service

class HashifyRequest(private val identifier: String,
                     private val channel:String)
