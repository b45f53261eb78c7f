/*
 * Handles the Retrofit result of tokenize. A successful HTTP status stores the returned token,
 * which later makes authenticate skip the network, and then signals success. Other statuses and
 * transport failures become generic errors.
 */
package br.com.m4u.sdk.android.security.hashify.service

import android.content.Context
import br.com.m4u.sdk.android.security.hashify.helper.HashifyHelper
import br.com.m4u.sdk.android.security.listener.SecuritySdkResponseListener
import br.com.m4u.sdk.android.security.transport.SecuritySdkResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class HashifyServiceCallback(private val context: Context,
                                      private val listener: SecuritySdkResponseListener) : Callback<HashifyResponse> {

    private val helper : HashifyHelper = HashifyHelper(context)

    override fun onResponse(call: Call<HashifyResponse>, response: Response<HashifyResponse>) {
        // isSuccessful means a 2xx status. A 4xx or 5xx status goes to the else branch with the
        // HTTP reason phrase.
        if(response.isSuccessful){
            // The token is saved before onSuccess, so the listener already finds the device
            // authenticated.
            helper.saveDeviceEncryptedByHashify(response.body()!!.token)
            listener.onSuccess(SecuritySdkResponse(true, "Success"))
        }
        else{
            listener.onGenericError(SecuritySdkResponse(false, "Response error: "+response.message()))
        }
    }

    override fun onFailure(call: Call<HashifyResponse>, t: Throwable) {
        listener.onGenericError(SecuritySdkResponse(false, "Response error: "+t.message))
    }


}
