/*
 * Downloads a URL on a background AsyncTask and writes the response body to a file named by the
 * MD5 of the URL. One shared facade is kept, and its listener is replaced on each getInstance
 * call. Each task copies the current listener when it is built, so a later getInstance does not
 * redirect a task that is already running. The task writes to disk only on status 200 and then
 * reports either the File or the HttpData.
 */
package br.com.bellalio.android.framework.async.image.facade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.image.FileHttpResponseListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.sync.http.facade.SyncHttpFacade;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.android.framework.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

public class AsyncFileFacade {

	protected FileHttpResponseListener mListener;

	private static final String TAG = "AsyncFileFacade";
	
	private static AsyncFileFacade instance;
	
	/**
	 * Creates the instance on the first call; later calls keep it and only swap the listener, so
	 * the most recently passed listener is the one new tasks use.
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

	public void getResultFromURL(Context context, String url, Map<String, String> queryParams, ConnectionConfig connConfig){
		getResultFromURL(context, url, queryParams, connConfig, false);
	}
	
	/**
	 * Grava o corpo (queryParams vao como headers; com Accept "image/..." byte a byte, senao o texto lido) no arquivo
	 * MD5(url) do diretorio de arquivos do app ou, com writeSD, de androidFramework/ no storage externo. O listener
	 * recebe o File em onSuccess, ou o HttpData em onGenericError.
	 */
	public void getResultFromURL(Context context, String url, Map<String, String> queryParams, ConnectionConfig connConfig, boolean writeSD){
		
		LogUtil.debug(TAG,"--------------- GET METHOD ------------");
		LogUtil.debug(TAG,"---------- URL: " + url);
		LogUtil.debug(TAG,"---------- headers: " + queryParams);

		// mkdir creates only the last directory level and its result is ignored; an existing
		// directory is fine.
		File dir = writeSD ? new File(Environment.getExternalStorageDirectory(), "androidFramework") : context.getFilesDir();
		dir.mkdir();
		AsyncFileRequestTask task = new AsyncFileRequestTask(new File(dir, MD5Util.md5(url)));
		// The request is prepared on the calling thread; only its execution runs in the
		// background.
		task.execute(task.mSyncHttpFacade.prepareForHttpGet(context, url, queryParams, connConfig, false, null));
	}

	protected class AsyncFileRequestTask extends AsyncTask<HttpRequestBase, Void, HttpData> {

		private final SyncHttpFacade mSyncHttpFacade = new SyncHttpFacade();
		private final FileHttpResponseListener mTaskListener = mListener;
		private final File mFile;
		/**
		 * Set only after the whole body is written; onPostExecute reads it on the main thread to
		 * choose the callback.
		 */
		private boolean mSaved = false;

		public AsyncFileRequestTask(File file) {
			this.mFile = file;
			// The listener receives the task before execute is called.
			mTaskListener.setTask(this);
		}

		@Override
		protected HttpData doInBackground(HttpRequestBase... params) {
			HttpData data = mSyncHttpFacade.executeRequest(params[0]);
			// Any other status, or a 200 with neither a stream nor a text body, leaves mSaved
			// false and is reported as an error.
			if (data.statusCode == HttpStatus.SC_OK && (data.inputStream != null || data.data != null)) {
				try {
					// A text body is turned into bytes with the platform default charset.
					InputStream in = data.inputStream != null ? data.inputStream : new ByteArrayInputStream(data.data.getBytes());
					FileOutputStream out = new FileOutputStream(mFile);
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
					mSaved = true;
				} catch (IOException e) {
					LogUtil.error(TAG, "Erro ao gravar o arquivo " + mFile, e);
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(HttpData result) {
			super.onPostExecute(result);
			if (mSaved) {
				mTaskListener.onSuccess(mFile);
			} else {
				mTaskListener.onGenericError(result);
			}
		}
	}
}
