/*
 * Entry point that routes GET, PUT, POST and DELETE calls, and raw-resource reads, to a facade
 * built anew for each call, handing it the listener stored at that moment. The overloads fill in
 * defaults such as a null ConnectionConfig, cache off and no bean class, and each verb converges
 * on one full method. getInstance keeps one shared object and replaces its listener on every call,
 * while the public constructor gives an independent object. Every method returns void, so outcomes
 * reach the caller only through the listener. The negative status constants mark outcomes that are
 * not real HTTP codes.
 */
package br.com.bellalio.android.framework.async.http.facade;

import android.content.Context;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.parser.ParseableBean;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.mock.MockConnectionConfig;
import br.com.bellalio.android.framework.util.LogUtil;

import java.util.Map;

/**
 * Facade que permite escolher entre uma implementacao mockada e a forma original de requisicao.
 */
public class AsyncHttpFacade {

	private static final String TAG = "AsyncHttpFacade";

	public final static String HTTP_HEADER_X_MC_CACHED_RESPONSE = "X-MC-CACHED-RESPONSE";
	/**
	 * Negative values cannot clash with real HTTP statuses (100 to 599). HttpCachedFacade sets
	 * this one when a cached 200 is served while no connection is detected.
	 */
	public final static int HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION = -1002;
	/**
	 * HttpCachedFacade sets this when a 200 response carries an Age header.
	 */
	public final static int HTTP_OK_CACHED_CONTENT_WITH_CONNECTION = -1003;
	/**
	 * HttpCachedFacade sets this when no connection is detected and the request still throws
	 * IOException.
	 */
	public final static int HTTP_CONECTION_OUT = -1001;
	/**
	 * getResultFromURL reports this through onGenericError when the URL is null or lacks the http
	 * prefix.
	 */
	public final static int HTTP_ERROR_INVALID_URL = -1101;

	private static AsyncHttpFacade instance = null;
	/**
	 * Read each time a request method runs and passed to the facade that method builds.
	 */
	protected SimpleHttpResponseStatusListener mListener;

	/**
	 * retorna a instancia singleton de AsyncHttpFacade, substituindo o listener pelo
	 * responseStatusListener informado.
	 * 
	 * @param responseStatusListener
	 */
	public static AsyncHttpFacade getInstance(SimpleHttpResponseStatusListener responseStatusListener) {
		if (instance == null) {
			// Only the first call reaches the constructor. Later calls swap mListener on the same
			// object, so each request uses whichever listener was set most recently before it was
			// issued.
			instance = new AsyncHttpFacade(responseStatusListener);
		} else {
			instance.mListener = null;
			instance.mListener = responseStatusListener;
		}
		return instance;
	}

	public AsyncHttpFacade(SimpleHttpResponseStatusListener responseStatusListener) {
		this.mListener = responseStatusListener;
	}

	public void getResultFromResource(Context contextApp, final int idRawMock, Map<String, String> headers) {
		// Passes a null MockConnectionConfig; MockHttpFacade decides how null is handled.
		getResultFromResource(contextApp, idRawMock, headers, null);
	}

	public void getResultFromResource(Context contextApp, final int idRawMock, Map<String, String> headers, MockConnectionConfig connectionConfig) {
		// A new MockHttpFacade is built per call, and idRawMock is passed on to it unchanged.
		MockHttpFacade httpFacade = new MockHttpFacade(contextApp, mListener, connectionConfig);
		httpFacade.getResultFromURL(contextApp, idRawMock, headers);
	}

	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers) {
		// Defaults: no ConnectionConfig, cache off, no bean class.
		getResultFromURL(contextApp, urlWebService, headers, null, false, null);
	}

	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, Class<? extends ParseableBean> beanClass) {
		// Same defaults as above, but keeps the caller's bean class.
		getResultFromURL(contextApp, urlWebService, headers, null, false, beanClass);
	}

	/**
	 * 
	 * @param usesCache
	 *            indica se deve, ou nao, utilizar o cache.
	 */
	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, boolean usesCache) {
		// Same defaults, but with the caller's cache choice.
		getResultFromURL(contextApp, urlWebService, headers, null, usesCache, null);
	}

	/**
	 * 
	 * @param usesCache
	 *            indica se deve, ou nao, utilizar o cache.
	 */
	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, boolean usesCache, Class<? extends ParseableBean> beanClass) {
		getResultFromURL(contextApp, urlWebService, headers, null, usesCache, beanClass);
	}

	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, ConnectionConfig connectionConfig) {
		getResultFromURL(contextApp, urlWebService, headers, connectionConfig, false, null);
	}

	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, ConnectionConfig connectionConfig, Class<? extends ParseableBean> beanClass) {
		getResultFromURL(contextApp, urlWebService, headers, connectionConfig, false, beanClass);
	}

	/**
	 * 
	 * @param usesCache
	 *            indica se deve, ou nao, utilizar o cache.
	 */
	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, ConnectionConfig connectionConfig, boolean usesCache) {
		getResultFromURL(contextApp, urlWebService, headers, connectionConfig, usesCache, null);
	}

	/**
	 * Full GET overload that every other getResultFromURL overload ends in.
	 */
	public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers, ConnectionConfig connectionConfig, boolean usesCache,
			Class<? extends ParseableBean> beanClass) {
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "--------------- REQUEST: GET METHOD ------------------------------------------------");
		if (urlWebService != null && urlWebService.startsWith("http")) {
			// GET is the only verb that hands beanClass on. A new HttpFacade is created for each
			// request.
			HttpFacade httpFacade = new HttpFacade(contextApp, mListener, connectionConfig, usesCache, beanClass);
			httpFacade.getResultFromURL(contextApp, urlWebService, headers);
		} else {
			// The error goes back on the caller's thread, before this method returns. The message
			// sits in data and the rejected URL is echoed in requestedUrl.
			HttpData descricaoErro = new HttpData();
			descricaoErro.data = "URL informada é inválida!";
			descricaoErro.requestedUrl = urlWebService;
			descricaoErro.statusCode = HTTP_ERROR_INVALID_URL;

			mListener.onGenericError(descricaoErro);
		}
	}

	public void putDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers) {
		putDataToURL(contextApp, urlWebService, data, headers, null, false);
	}

	public void putDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers, boolean usesCache) {
		putDataToURL(contextApp, urlWebService, data, headers, null, usesCache);
	}

	public void putDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers, ConnectionConfig connectionConfig) {
		putDataToURL(contextApp, urlWebService, data, headers, connectionConfig, false);
	}

	/**
	 * 
	 * @param usesCache
	 *            indica se deve, ou nao, utilizar o cache.
	 */
	public void putDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers, ConnectionConfig connectionConfig, boolean usesCache) {
		// Unlike GET, PUT also logs the URL, the headers and the body here.
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "--------------- REQUEST: PUT METHOD ------------------------------------------------------------");
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- URL: " + urlWebService);
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- headers: " + headers);
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- data: " + data + "\n\n");

		// PUT skips the URL check that GET applies and passes no bean class.
		HttpFacade httpFacade = new HttpFacade(contextApp, mListener, connectionConfig, usesCache);
		httpFacade.putDataToURL(contextApp, urlWebService, data, headers);
	}

	public void postDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers) {
		// POST has no usesCache parameter.
		postDataToURL(contextApp, urlWebService, data, headers, null);
	}

	public void postDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers, ConnectionConfig connectionConfig) {
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---------------REQUEST: POST METHOD ------------------------------------------------------------");
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- URL: " + urlWebService);
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- headers: " + headers);
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- data: " + data + "\n\n");

		// Caching is always passed as false for POST, and the URL is not checked.
		HttpFacade httpFacade = new HttpFacade(contextApp, mListener, connectionConfig, false);
		httpFacade.postDataToURL(contextApp, urlWebService, data, headers);
	}

	public void deleteFromURL(Context contextApp, String urlWebService, Map<String, String> headers) {
		deleteFromURL(contextApp, urlWebService, headers, null);
	}

	public void deleteFromURL(Context contextApp, String urlWebService, Map<String, String> headers, ConnectionConfig connectionConfig) {
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---------------REQUEST: DELETE METHOD ------------------------------------------------------------");
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- URL: " + urlWebService);
		LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- headers: " + headers);

		// DELETE likewise always passes false for caching and skips URL validation.
		HttpFacade httpFacade = new HttpFacade(contextApp, mListener, connectionConfig, false);
		httpFacade.deleteFromURL(contextApp, urlWebService, headers);
	}

}
