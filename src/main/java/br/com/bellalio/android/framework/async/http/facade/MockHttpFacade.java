/*
 * Imitates the asynchronous HTTP facade by loading a local resource instead of calling a server.
 * getResultFromURL starts an AsyncHttpRequestTask. Its doInBackground builds an HttpData with the
 * configured fake status (200 when unset) and the JSON read through MockHelper with the configured
 * wait time. Its onPostExecute then dispatches to the listener using the same status ranges as the
 * real facade, except that success means exactly 200.
 */
package br.com.bellalio.android.framework.async.http.facade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import br.com.bellalio.android.framework.async.http.HttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.mock.MockConnectionConfig;
import br.com.bellalio.android.framework.mock.MockHelper;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.android.framework.util.VersionUtil;

import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

public class MockHttpFacade {

    private static final String TAG = MockHttpFacade.class.getSimpleName();

    private SimpleHttpResponseStatusListener mListener = null;
    private Context mContext = null;

    /**
     * Never null after either constructor, since null falls back to a default
     * MockConnectionConfig; it supplies the fake status, wait time and concurrency flag.
     */
    private MockConnectionConfig mockConnectionConfig = null;

    public MockHttpFacade(Context context, SimpleHttpResponseStatusListener listener) {
        this.mListener = listener;
        this.mContext = context;
        this.mockConnectionConfig = new MockConnectionConfig();
    }

    public MockHttpFacade(Context context, SimpleHttpResponseStatusListener listener, MockConnectionConfig connectionConfig) {
        this.mListener = listener;
        this.mContext = context;
        if (connectionConfig != null) {
            this.mockConnectionConfig = connectionConfig;
        } else {
            this.mockConnectionConfig = new MockConnectionConfig();
        }
    }

    /**
     * Only resourceId drives the result; the resource is loaded with the context given to the
     * constructor.
     */
    public void getResultFromURL(Context context, int resourceId, Map<String, String> headers) {
        this.executeAsyncTask(resourceId);
    }

    @SuppressLint("NewApi")
	private void executeAsyncTask(int resourceId) {

        if (!VersionUtil.isAndroid_2() && this.mockConnectionConfig.isAllowConcurrentAsyncTasksInHoneycomb()) {
            // An empty request array is passed because doInBackground never reads its parameters.
            new AsyncHttpRequestTask(resourceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequestBase[0]);
        } else {
            new AsyncHttpRequestTask(resourceId).execute(new HttpRequestBase[0]);
        }
    }

    protected class AsyncHttpRequestTask extends AsyncTask<HttpRequestBase, Void, HttpData> {

        private int resourceId;

        /**
         * Stores the resource to load for this task and, before execution, hands the task to the
         * listener through setTask.
         */
        public AsyncHttpRequestTask(int resourceId) {
            this.resourceId = resourceId;
            MockHttpFacade.this.mListener.setTask(this);
        }

        @Override
        protected HttpData doInBackground(HttpRequestBase... params) {
            HttpData data = null;
            try {
                // HttpData is created before anything that can throw. A failure in getJson
                // returns null, which reaches onGenericError.
                data = new HttpData();
                data.headers = null;
                int fakeHttpStatus = mockConnectionConfig.getFakeHttpStatus();

                // -1 means no fake status was configured
                if (mockConnectionConfig.getFakeHttpStatus() == -1) {
                    // Example: a getFakeHttpStatus() of -1 yields 200, while 404 is stored as is
                    // and later reaches onClientError for an HttpResponseStatusListener.
                    data.statusCode = HttpStatus.SC_OK;
                } else {
                    data.statusCode = fakeHttpStatus;
                }
                // getJson is called on the background thread with the configured wait time.
                data.data = MockHelper.getJson(mContext, resourceId, mockConnectionConfig.getWaitTime());
            } catch (Exception e) {
                LogUtil.error(TAG, "Erro desconhecido.", e);
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(HttpData result) {
            super.onPostExecute(result);

            // Success requires status exactly 200, so a configured fake 201 or 204 falls to the
            // else branch: an HttpResponseStatusListener receives onServerError, and any other
            // listener receives onGenericError.
            if (result != null && result.statusCode == HttpStatus.SC_OK) {
                MockHttpFacade.this.mListener.onSuccess(result);
            } else if (result != null) {
                if (MockHttpFacade.this.mListener instanceof HttpResponseStatusListener) {
                    HttpResponseStatusListener httpResponseStatusListener = (HttpResponseStatusListener) MockHttpFacade.this.mListener;

                    if (result.statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && result.statusCode < HttpStatus.SC_BAD_REQUEST) {
                        httpResponseStatusListener.onRedirect(result);
                    } else if (result.statusCode >= HttpStatus.SC_BAD_REQUEST && result.statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                        httpResponseStatusListener.onClientError(result);
                    } else {
                        httpResponseStatusListener.onServerError(result);
                    }

                } else {
                    MockHttpFacade.this.mListener.onGenericError(result);
                }
            } else {
                MockHttpFacade.this.mListener.onGenericError(result);
            }
        }
    }
}
