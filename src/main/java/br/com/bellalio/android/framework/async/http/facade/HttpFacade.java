/*
 * Runs HTTP requests off the UI thread and routes each result to a listener by status code. Each
 * public call has SyncHttpFacade build the request on the calling thread. executeAsyncTask then
 * starts an AsyncHttpRequestTask: its doInBackground runs SyncHttpFacade.executeRequest, and its
 * onPostExecute, on the UI thread, picks onSuccess, onRedirect, onClientError, onServerError or
 * onGenericError. The ConnectionConfig, cache flag and optional bean class are fixed at
 * construction and shared by every request the instance sends, while the static id counter is
 * shared by every instance.
 */
package br.com.bellalio.android.framework.async.http.facade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.HttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.parser.ParseableBean;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.sync.http.facade.SyncHttpFacade;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.android.framework.util.VersionUtil;

import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

class HttpFacade {

	private static final String TAG = HttpFacade.class.getSimpleName();

	/**
	 * Incremented by each AsyncHttpRequestTask constructor and read only for debug logging.
	 */
	static int id;

	/**
	 * Builds every request and performs it inside the background task; one instance serves all
	 * calls on this facade.
	 */
	private SyncHttpFacade mSyncHttpFacade = null;

	private SimpleHttpResponseStatusListener mListener = null;
	private Context mContext = null;
	private ConnectionConfig mConnectionConfig = null;
	private boolean mCacheContent = true;

	/**
	 * Passed only to GET preparation, and stays null when the four-argument constructor is used.
	 */
	private Class<? extends ParseableBean> mParseableBeanClazz = null;

	public HttpFacade(Context context, SimpleHttpResponseStatusListener listener, ConnectionConfig connectionConfig,
			boolean cacheContent) {
		this.mContext = context;
		this.mListener = listener;
		this.mCacheContent = cacheContent;
		this.initConnectionConfig(connectionConfig);

		this.mSyncHttpFacade = new SyncHttpFacade();
	}

	public HttpFacade(Context context, SimpleHttpResponseStatusListener listener, ConnectionConfig connectionConfig,
			boolean cacheContent, Class<? extends ParseableBean> parseableBeanClazz) {
		this.mContext = context;
		this.mListener = listener;
		this.mCacheContent = cacheContent;
		this.initConnectionConfig(connectionConfig);
		this.mParseableBeanClazz = parseableBeanClazz;

		this.mSyncHttpFacade = new SyncHttpFacade();
	}

	/**
	 * Substitutes a default ConnectionConfig for null, so mConnectionConfig is never null after
	 * construction and executeAsyncTask can read it without a check.
	 */
	private void initConnectionConfig(ConnectionConfig config) {
		if (config != null) {
			this.mConnectionConfig = config;
		} else {
			this.mConnectionConfig = new ConnectionConfig();
		}
	}

	/**
	 * Only the GET path receives both the cache flag and the bean class; PUT receives the cache
	 * flag, while POST and DELETE receive neither.
	 */
	public void getResultFromURL(Context context, String url, Map<String, String> headers) {
		HttpRequestBase request = this.mSyncHttpFacade.prepareForHttpGet(context, url, headers, this.mConnectionConfig, this.mCacheContent, this.mParseableBeanClazz);
		this.executeAsyncTask(request);
	}

	public void putDataToURL(Context context, String url, String data, Map<String, String> headers) {
		HttpRequestBase request = this.mSyncHttpFacade.prepareForHttpPut(context, url, data, headers, this.mConnectionConfig, this.mCacheContent);
		this.executeAsyncTask(request);
	}

	public void postDataToURL(Context context, String url, String data, Map<String, String> headers) {
		HttpRequestBase request = this.mSyncHttpFacade.prepareForHttpPost(context, url, data, headers, this.mConnectionConfig);
		this.executeAsyncTask(request);
	}

	public void deleteFromURL(Context context, String url, Map<String, String> headers) {
		HttpRequestBase request = this.mSyncHttpFacade.prepareForHttpDelete(context, url, headers, this.mConnectionConfig);
		this.executeAsyncTask(request);
	}

	@SuppressLint("NewApi")
	private void executeAsyncTask(HttpRequestBase request) {

		// The thread-pool branch needs isAndroid_2() to be false and the config flag to be set,
		// since executeOnExecutor exists only from API 11, which the SuppressLint covers.
		// Otherwise execute() is used, which on API 11 and later runs tasks one at a time.
		if (!VersionUtil.isAndroid_2() && this.mConnectionConfig.isAllowConcurrentAsyncTasksInHoneycomb()) {
			new AsyncHttpRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		} else {
			new AsyncHttpRequestTask().execute(request);
		}
	}

	protected class AsyncHttpRequestTask extends AsyncTask<HttpRequestBase, Void, HttpData> {

		public AsyncHttpRequestTask() {
			id++;
			// Registers the task with the listener at construction, before it is executed, so the
			// listener holds a reference to each task this facade starts.
			HttpFacade.this.mListener.setTask(this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.debug(TAG, "HTTPFACADE_ - >>>>>>>>>>>>>>>> onPreExecute() - PASSEI NA ASYNC DE ID: " + HttpFacade.id);
		}

		@Override
		protected HttpData doInBackground(HttpRequestBase... params) {
			LogUtil.debug(TAG, "HTTPFACADE_ - >>>>>>>>>>>>>>>> doInBackground() - PASSEI NA ASYNC DE ID: " + HttpFacade.id + " URL: " + params[0].getURI().toString());
			// Only the first request is used; the returned HttpData, possibly null, is handed to
			// onPostExecute on the UI thread.
			return HttpFacade.this.mSyncHttpFacade.executeRequest(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			LogUtil.debug(TAG, "HTTPFACADE_ - >>>>>>>>>>>>>>>> onCancelled() - PASSEI NA ASYNC DE ID: " + HttpFacade.id);
		}

		@Override
		protected void onPostExecute(HttpData result) {
			super.onPostExecute(result);

			LogUtil.debug(TAG, "HTTPFACADE_ - >>>>>>>>>>>>>>>> onPostExecute() - PASSEI NA ASYNC DE ID: " + HttpFacade.id);
			// Any 2xx, and the framework-specific -1002 and -1003, count as success
			if (result != null && ((result.statusCode >= HttpStatus.SC_OK && result.statusCode < HttpStatus.SC_MULTIPLE_CHOICES) || result.statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION
					|| result.statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITH_CONNECTION)) {
				HttpFacade.this.mListener.onSuccess(result);

			} else if (result != null) {
				// A plain SimpleHttpResponseStatusListener gets onGenericError for every
				// non-success code. Only an HttpResponseStatusListener gets the finer split, e.g.
				// 302 goes to onRedirect, 404 to onClientError and 503 to onServerError.
				if (HttpFacade.this.mListener instanceof HttpResponseStatusListener) {
					HttpResponseStatusListener httpResponseStatusListener = (HttpResponseStatusListener) HttpFacade.this.mListener;

					if (result.statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && result.statusCode < HttpStatus.SC_BAD_REQUEST) {
						httpResponseStatusListener.onRedirect(result);
					} else if (result.statusCode >= HttpStatus.SC_BAD_REQUEST && result.statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
						httpResponseStatusListener.onClientError(result);
					} else {
						// Everything else outside 300–499 lands here, including 1xx and negative
						// codes.
						httpResponseStatusListener.onServerError(result);
					}

				} else {
					HttpFacade.this.mListener.onGenericError(result);
				}
			} else {
				// A null result from executeRequest is passed on as null to onGenericError.
				HttpFacade.this.mListener.onGenericError(result);
			}

		}
	}
}
