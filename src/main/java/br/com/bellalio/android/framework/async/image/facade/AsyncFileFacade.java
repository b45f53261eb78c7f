package br.com.bellalio.android.framework.async.image.facade;

import android.content.Context;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.image.FileHttpResponseListener;
import br.com.bellalio.android.framework.util.LogUtil;

import java.util.Map;

public class AsyncFileFacade {

	protected FileHttpResponseListener mListener;

	private static final String TAG = "AsyncFileFacade";
	
	/**
	 * One instance is shared by every caller of getInstance.
	 */
	private static AsyncFileFacade instance;
	
	/**
	 * Every call after the first replaces the stored listener, so only the latest caller's
	 * listener is held.
	 */
	public static AsyncFileFacade getInstance(FileHttpResponseListener listener){
		
		if(instance==null){
			instance = new AsyncFileFacade(listener);
		}
		else{
			instance.mListener = null;
			instance.mListener = listener;
		}
		return instance;
	}
	
	private AsyncFileFacade(FileHttpResponseListener listener) {
		this.mListener = listener;
	}

	/**
	 * Same as the five-argument form with writeSD set to false.
	 */
	public void getResultFromURL(Context context, String url, Map<String, String> queryParams, ConnectionConfig connConfig){
		getResultFromURL(context, url, queryParams, connConfig, false);
	}
	
	public void getResultFromURL(Context context, String url, Map<String, String> queryParams, ConnectionConfig connConfig, boolean writeSD){
		
		LogUtil.debug(TAG,"--------------- GET METHOD ------------");
		LogUtil.debug(TAG,"---------- URL: " + url);
		LogUtil.debug(TAG,"---------- headers: " + queryParams);
	}
}
