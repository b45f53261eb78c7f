/*
 * Puts a cache step in front of asynchronous GET and PUT requests. Each call starts a task that
 * reads, off the UI thread, the cache entry keyed by the MD5 of the URL. Back on the UI thread,
 * any hit goes to onCacheSuccess, and then the network request is started through an
 * AsyncHttpFacade built with this object as its listener. Network results therefore come back into
 * onSuccess and onGenericError here, where valid responses are written to the cache before being
 * forwarded, and setTask passes the running task on to the outer listener.
 */
package br.com.bellalio.android.framework.async.http.facade.cache;

import android.content.Context;
import android.os.AsyncTask;

import br.com.bellalio.android.framework.async.http.CachedHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.facade.AsyncHttpFacade;
import br.com.bellalio.android.framework.async.http.facade.cache.persist.SimplePersistCacheInterface;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.android.framework.util.MD5Util;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public class AsyncHttpCacheLayerFacade implements SimpleHttpResponseStatusListener {

	private static final String TAG = "AsyncHttpCacheLayerFacade";

	/**
	 * Created with this object as listener, so its results flow back through the callbacks below
	 * rather than straight to mListener.
	 */
	private AsyncHttpFacade mAsyncHttpFacade = null;

	private CachedHttpResponseStatusListener mListener = null;

	private Context mContext = null;

	/**
	 * May be null; then no entries are read or written, and every request goes straight to the
	 * network after its background task.
	 */
	private SimplePersistCacheInterface cacheManager;

	public AsyncHttpCacheLayerFacade(Context context, CachedHttpResponseStatusListener listener, SimplePersistCacheInterface cacheManager) {
		this.mContext = context;
		this.mListener = listener;
		this.mAsyncHttpFacade = new AsyncHttpFacade(this);
		this.cacheManager = cacheManager;
	}

	/**
	 * Builds a new facade on every call, exactly as the constructor does.
	 */
	@Deprecated
	public static AsyncHttpCacheLayerFacade getInstance(Context context, CachedHttpResponseStatusListener listener, SimplePersistCacheInterface cacheManager) throws Este_metodo_nao_pode_mais_ser_utilizado {
		return new AsyncHttpCacheLayerFacade(context, listener, cacheManager);
	}

	/**
	 * The short overloads pass a null ConnectionConfig and caching enabled.
	 */
	public void getResultFromURL(Context context, String url, Map<String, String> headers) {
		getResultFromURL(context, url, headers, null, true);
	}
	
	public void getResultFromURL(Context context, String url, Map<String, String> headers,
			ConnectionConfig connectionConfig) {
		getResultFromURL(context, url, headers, connectionConfig, true);
	}

	public void getResultFromURL(Context context, String url, Map<String, String> headers, ConnectionConfig connectionConfig,
			boolean cacheContent) {

		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- GET METHOD ------------");
		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "---------- URL: "+url);
		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "---------- headers: "+headers);

		// The lookup task always starts with plain execute(); the ConnectionConfig is only handed
		// on to the network request.
		new AsyncGetHttpCachedLayerTask(context, url, headers, connectionConfig, cacheContent).execute();
	}
	
	public void putDataToURL(Context context, String url, String data, Map<String, String> headers) {
		putDataToURL(context, url, data, headers, null, true);
	}
	
	public void putDataToURL(Context context, String url, String data, Map<String, String> headers,
			ConnectionConfig connectionConfig) {
		putDataToURL(context, url, data, headers, connectionConfig, true);
	}

	public void putDataToURL(Context context, String url, String data, Map<String, String> headers,
			ConnectionConfig connectionConfig, boolean cacheContent) {

		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- PUT METHOD ------------");
		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "---------- URL: "+url);
		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "---------- headers: "+headers);
		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "---------- data: "+data);

		new AsyncPutHttpCachedLayerTask(context, url, data,	headers, connectionConfig, cacheContent).execute();
	}

	@Override
	public void onSuccess(Object o) {
		// A null response object is dropped: neither onSuccess nor onGenericError reaches
		// mListener.
		if (o != null) {

			try {
				HttpData data = (HttpData) o;
				if (data.isValid()) {
					if (cacheManager != null) {
						// The entry is stored under the MD5 of data.requestedUrl, so a later GET
						// or PUT reads it back only when its url string equals that value.
						cacheManager.putEntry(mContext, MD5Util.md5(data.requestedUrl), data.data);
					}
					LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- Salvando cache para a url: " + data.requestedUrl);
					mListener.onSuccess(o);
				}
				else {
					// Responses that fail isValid() are neither cached nor reported as success.
					mListener.onGenericError(o);
				}
			} catch (IOException e) {
				// If saving throws, the error is logged and the response still reaches the listener.
				LogUtil.error(TAG, "LOG_CACHE_LAYER", "--------------- Erro ao salvar o cache: " + e);
				mListener.onSuccess(o);
			}

		}
	}

	protected class AsyncPutHttpCachedLayerTask extends AsyncTask<Void, Void, String> {

		Context context;
		String url;
		String data;
		Map<String, String> headers;
		ConnectionConfig connectionConfig;
		boolean cacheContent = true;

		public AsyncPutHttpCachedLayerTask(Context context, String url, String data, Map<String, String> headers,
				ConnectionConfig connectionConfig, boolean cacheContent) {
			this.context = context;
			this.url = url;
			this.data = data;
			this.headers = headers;
			this.connectionConfig = connectionConfig;
			this.cacheContent = cacheContent;
		}

		@Override
		protected String doInBackground(Void... params) {

			String cache = null;
			if (cacheManager != null) {
				try {
					cache = cacheManager.getEntry(context, MD5Util.md5(url));
					LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- Cache recuperado para a url: " + url);
					LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- Conteúdo do cache: " + cache);
				} catch (IOException e) {
					// A failed read is only logged, which leaves cache null, so onPostExecute
					// skips onCacheSuccess and still sends the request.
					LogUtil.error(TAG, "LOG_CACHE_LAYER", "--------------- Não existe cache para a url: " + url + " Erro: " + e);
				}
			}
			return cache;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				mListener.onCacheSuccess(result);
			}

			// The PUT is sent whether or not a cached value was found, and always after
			// onCacheSuccess, so the listener may see the old content before the network result.
			mAsyncHttpFacade.putDataToURL(context, url, data,
					headers, connectionConfig, cacheContent);
		}

	}

	protected class AsyncGetHttpCachedLayerTask extends AsyncTask<Void, Void, String> {

		Context context;
		String url;
		Map<String, String> headers;
		ConnectionConfig connectionConfig;
		boolean cacheContent = true;

		public AsyncGetHttpCachedLayerTask(Context context, String url, Map<String, String> headers,
				ConnectionConfig connectionConfig, boolean cacheContent) {
			this.context = context;
			this.url = url;
			this.headers = headers;
			this.connectionConfig = connectionConfig;
			this.cacheContent = cacheContent;
		}

		@Override
		protected String doInBackground(Void... params) {

			String cache = null;
			if (cacheManager != null) {
				try {
					cache = cacheManager.getEntry(context, MD5Util.md5(url));
					LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- Cache recuperado para a url: " + url);
					LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- Conteúdo do cache: " + cache);
				} catch (IOException e) {
					LogUtil.error(TAG, "LOG_CACHE_LAYER", "--------------- Não existe cache para a url: " + url + " Erro: " + e);
				}
			}
			return cache;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				mListener.onCacheSuccess(result);
			}
			// The cached copy is delivered first and the GET starts afterwards, so its result
			// arrives later through onSuccess or onGenericError.
			mAsyncHttpFacade.getResultFromURL(this.context, this.url, this.headers, this.connectionConfig, this.cacheContent);
		}

	}

	@Override
	public void onGenericError(Object o) {
		LogUtil.debug(TAG, "LOG_CACHE_LAYER", "--------------- onGenericError");
		mListener.onGenericError(o);
	}

	@Override
	public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
		// Forwards the task created inside the network facade, so the outer listener holds the
		// request task, not the cache lookup task.
		mListener.setTask(task);
	}

	/**
	 * Appears only in the throws clause of getInstance.
	 */
	private class Este_metodo_nao_pode_mais_ser_utilizado extends Exception {
		private static final long serialVersionUID = 12349394L;
	}

}
