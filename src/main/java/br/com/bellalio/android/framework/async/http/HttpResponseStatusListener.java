package br.com.bellalio.android.framework.async.http;

import android.os.AsyncTask;

import br.com.bellalio.android.framework.http.HttpData;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Listener para informar o retorno da requisicao HTTP, sucesso ou erro, podendo receber o objeto de retorno, string, binario, etc..
 */
public interface HttpResponseStatusListener extends SimpleHttpResponseStatusListener {

	/**
	 * HttpCachedFacade calls this for status codes from 300 to 399. Its client does not follow
	 * redirects.
	 */
	public void onRedirect(Object result);

	public void onClientError(Object result);

	/**
	 * HttpCachedFacade sends every other non-success code here, including negative ones such as
	 * HTTP_CONECTION_OUT.
	 */
	public void onServerError(Object result);

	public void onGenericError(Object result);

	public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> asyncHttpRequestTask);

}
