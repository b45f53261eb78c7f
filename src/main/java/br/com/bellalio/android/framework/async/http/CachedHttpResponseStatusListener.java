/*
 * Callback contract with one success method for live results, one for cached results, a generic
 * error method, and setTask, which takes an AsyncTask from HttpRequestBase to HttpData.
 */
package br.com.bellalio.android.framework.async.http;

import android.os.AsyncTask;

import br.com.bellalio.android.framework.http.HttpData;

import org.apache.http.client.methods.HttpRequestBase;

public interface CachedHttpResponseStatusListener {
	
	public void onSuccess(Object result);

	public void onGenericError(Object result);

	public void onCacheSuccess(Object result);

	public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> asyncHttpRequestTask);

}
