/*
 * Logs the outcome of a push-related HTTP request to Crashlytics. A response that
 * HttpData.validateAndLoad accepts is logged as a success with its status code and body. Anything
 * else goes to onGenericError, which logs it as an error.
 */
package br.com.m4u.recarga.vivo.listeners;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;

import com.crashlytics.android.Crashlytics;

import org.apache.http.client.methods.HttpRequestBase;

@SuppressLint("NewApi")
public class PushListener extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;

    public PushListener() {
    }

    @Override
    public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> myTask) {
        this.myTask = myTask;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSuccess(Object response) {

        // A null response is ignored entirely: neither a success nor an error is logged.
        if (response != null) {

            HttpData data = HttpData.validateAndLoad(response);

            if (data != null) {
                Crashlytics.log("Request de push -> SUCESSO:" + data.statusCode + data.data);
            } else {
                onGenericError(response);
            }

        }
    }

    @Override
    public void onGenericError(Object response) {
        HttpData data = (HttpData) response;
        // Only a non-null response is logged. The cast expects the error payload to be an
        // HttpData.
        if (data != null) {
            Crashlytics.log("Request de push -> ERRO:" + data.statusCode + data.data);
        }

    }

}
