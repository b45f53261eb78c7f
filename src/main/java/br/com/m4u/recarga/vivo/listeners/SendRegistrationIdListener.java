/*
 * Reports the result of uploading the push registration id back to the RegisterService that
 * created this listener. Success calls callbackSuccess. A generic error logs the status code and
 * body to Crashlytics and then calls callbackError, which decides whether to retry.
 */
package br.com.m4u.recarga.vivo.listeners;

import android.os.AsyncTask;

import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.push.RegisterService;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;

import com.crashlytics.android.Crashlytics;

import org.apache.http.client.methods.HttpRequestBase;

public class SendRegistrationIdListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;

    private RegisterService registerService;

    public SendRegistrationIdListener(RegisterService registerService) {
        this.registerService = registerService;

    }

    @Override
    public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> myTask) {
        this.myTask = myTask;
    }

    @Override
    public void onSuccess(Object response) {
        // Any call to onSuccess counts as a completed upload; the response is not read.
        registerService.callbackSuccess();
    }

    @Override
    public void onGenericError(Object response) {
        HttpData data = (HttpData) response;
        if(data != null){
            Crashlytics.log("Erro ao registrar id" + data.statusCode + data.data);
        }
        // Runs even when the response is null, so RegisterService still counts the failure toward
        // its retry limit.
        registerService.callbackError();

    }
}
