package br.com.bellalio.android.framework.async.http;

import android.os.AsyncTask;

import br.com.bellalio.android.framework.http.HttpData;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Listener para informar o retorno da requisicao HTTP, sucesso ou erro, podendo receber o objeto de retorno, string, binario, etc..
 */
public interface SimpleHttpResponseStatusListener {

	/**
	 * HttpCachedFacade passes an HttpData here for any 2xx and for both cached-content codes.
	 */
	public void onSuccess(Object result);

	/**
	 * This may receive null when the request failed with an IOException.
	 */
	public void onGenericError(Object result);

	/**
	 * The task's constructor calls this before execute.
	 */
	public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> asyncHttpRequestTask);

}
