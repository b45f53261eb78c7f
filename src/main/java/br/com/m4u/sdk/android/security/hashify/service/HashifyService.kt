/*
 * Authenticates the device until a token is stored. With no stored token, it encrypts the
 * ANDROID_ID and sends it for tokenization. HashifyServiceCallback then stores the token and
 * notifies the listener. With a token already stored, it reports success at once, with no network
 * call. An encryption failure is reported through the same listener as a generic error.
 */
package br.com.m4u.sdk.android.security.hashify.service

import android.content.Context
import android.provider.Settings
import android.util.Log
import br.com.m4u.sdk.android.security.connector.SecuritySdkRepository
import br.com.m4u.sdk.android.security.hashify.helper.HashifyHelper
import br.com.m4u.sdk.android.security.listener.SecuritySdkResponseListener
import br.com.m4u.sdk.android.security.service.SecuritySdkCryptoService
import br.com.m4u.sdk.android.security.service.SecuritySdkService
import br.com.m4u.sdk.android.security.transport.SecuritySdkResponse

internal class HashifyService(private val context: Context,
                          private val listener: SecuritySdkResponseListener,
                          private val repository: SecuritySdkRepository<HashifyResponse>,
                          private val crytoService: SecuritySdkCryptoService)  : SecuritySdkService {

    private var TAG = "HashifyService"

    private val helper : HashifyHelper = HashifyHelper(context)

    override fun authenticate(channel:String){
        // Success on this branch is reported synchronously. The tokenize branch reports later,
        // from the Retrofit callback.
        if(!helper.isAuthenticatedByDeviceEncrypt()){
            perform_encryption_and_tokenize(channel)
        }else{
            authenticated()
        }
    }

    private fun perform_encryption_and_tokenize(channel:String){
        val android_id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // encrypt returns null on any failure, which routes to encryption_error.
        val encryp_id = crytoService.encrypt(android_id)
        if(encryp_id!=null)
            tokenize(encryp_id, channel)
        else
            encryption_error()

    }

    private fun tokenize(deviceEncrypt:String, channel:String){
        Log.d(TAG, "Encrypt: "+ deviceEncrypt)
        repository.tokenize(deviceEncrypt, channel,
                HashifyServiceCallback(context, listener))

    }

    private fun authenticated(){
        listener.onSuccess(SecuritySdkResponse(true, "Success"))
    }

    private fun encryption_error(){
        listener.onGenericError(SecuritySdkResponse(false, "Cant encrypt device"))
    }

}
