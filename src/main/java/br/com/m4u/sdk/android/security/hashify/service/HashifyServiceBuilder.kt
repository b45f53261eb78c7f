/*
 * Collects the URL, API key and RSA key through setters. build then wires a HashifyRepository, a
 * HashifyCrytoService and a HashifyService around the given activity and listener. The setters
 * must be called before build, and any value not set keeps its empty initial value.
 */
package br.com.m4u.sdk.android.security.hashify.service

import android.app.Activity
import android.util.Log
import br.com.m4u.sdk.android.security.listener.SecuritySdkResponseListener
import br.com.m4u.sdk.android.security.service.SecuritySdkService
import br.com.m4u.sdk.android.security.service.SecuritySdkServiceBuilder

open class HashifyServiceBuilder(private val activity: Activity,
                            private val listener: SecuritySdkResponseListener) : SecuritySdkServiceBuilder {

    private val TAG = "HashifyServiceBuilder"

    private var url = ""
    private var apiKey = ""
    private var cryptographyKey = ""

    override fun setUrl(url: String) {
        this.url = url
    }

    override fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    override fun setCryptographyKey(cryptographyKey: String) {
        this.cryptographyKey = cryptographyKey
    }


    /**
     * Each call creates fresh objects, so values set after build do not affect services already
     * returned.
     */
    override fun build(): SecuritySdkService {

        Log.i(TAG, "Start services creation")
        //services creation
        Log.d(TAG, "Repository: " + url)
        val repository = HashifyRepository(url, apiKey)
        val crytoService = HashifyCrytoService(cryptographyKey)
        // The activity serves as the Context for the preferences store and for the ANDROID_ID
        // lookup.
        val service = HashifyService(activity, listener, repository, crytoService)

        Log.i(TAG, "Finished services creation")
        return service
    }

}
