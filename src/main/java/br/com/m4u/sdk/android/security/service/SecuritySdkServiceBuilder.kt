package br.com.m4u.sdk.android.security.service

/**
 * Builder service to build a {@see SecuritySdkService} instance.
 */
interface SecuritySdkServiceBuilder {

    /**
     * Builder function to create an {@see SecuritySdkService} from the configured values.
     */
    fun build(): SecuritySdkService

    /**
     * Sets the cryptography key used to cipher sensitive data.
     */
    fun setCryptographyKey(cryptographyKey: String)

    /**
     * Sets the server url.
     */
    fun setUrl(url: String)

    /**
     * Sets the api key used for requests to the server.
     */
    fun setApiKey(apiKey: String)
}
