/*
 * Callbacks for a file download: the running task is handed over through setTask, then onSuccess
 * or onGenericError reports the outcome.
 */
package br.com.bellalio.android.framework.async.image;

import android.os.AsyncTask;

import br.com.bellalio.android.framework.http.HttpData;

import org.apache.http.client.methods.HttpRequestBase;

public interface FileHttpResponseListener {

	void onGenericError(Object objError);
	
	void onSuccess(Object object);

	void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task);

}
