/*
 * Runs GET and PUT requests on an AsyncTask through a CachingHttpClient that stores responses
 * under an app directory, and reports each outcome to a SimpleHttpResponseStatusListener.
 * getResultFromURL and putDataToURL build the request with the caller's headers and the WebView
 * user agent, then start AsyncHttpRequestTask, whose constructor first hands itself to the
 * listener. doInBackground sends the request and tells apart the cases with and without a detected
 * connection. getHttpData turns the response into HttpData, mapping cached hits to negative codes.
 * onPostExecute then picks the callback from the status code and the listener's type.
 */
package br.com.bellalio.android.framework.async.http.facade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.webkit.WebView;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.HttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.http.HttpUtil;
import br.com.bellalio.android.framework.http.client.fake.AndroidHttpClient;
import br.com.bellalio.android.framework.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;
import org.apache.http.impl.client.cache.PersistentFileResourceFactory;
import org.apache.http.impl.client.cache.PersistentHttpCacheStorage;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class HttpCachedFacade {

    private static final String TAG = HttpCachedFacade.class.getSimpleName();
    private Context mContext;
    private SimpleHttpResponseStatusListener mListener;
    /**
     * Never null after construction. When none is given, a default ConnectionConfig is used, with
     * 30000 ms timeouts and the app cache directory.
     */
    private ConnectionConfig mConnectionConfig;

    public HttpCachedFacade(Context contextApp, SimpleHttpResponseStatusListener listener, ConnectionConfig connectionConfig) {
        this.mContext = contextApp;
        this.mListener = listener;

        if (connectionConfig != null) {
            mConnectionConfig = connectionConfig;
        } else {
            mConnectionConfig = new ConnectionConfig();
        }
    }

    public void getResultFromURL(Context contextApp, String urlWebService, Map<String, String> headers) {
        HttpGet httpGet = new HttpGet(urlWebService);

        // making headers
        if ((headers != null) && (!headers.isEmpty())) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // setHeader replaces any earlier value for the same header name.
                httpGet.setHeader(entry.getKey(), entry.getValue());
            }
        }

        // A WebView is created on each call only to read the default user agent.
        WebView wv = new WebView(contextApp);
        // Set after the loop, so it overwrites any User-Agent the caller put in headers.
        httpGet.setHeader("User-Agent", wv.getSettings().getUserAgentString());
        LogUtil.debug(TAG, "User-Agent - " + wv.getSettings().getUserAgentString());

        // executing request
        new AsyncHttpRequestTask().execute(httpGet);
    }

    public void putDataToURL(Context contextApp, String urlWebService, String data, Map<String, String> headers) {
        HttpPut httpPut = new HttpPut(urlWebService);

        try {
            StringEntity se = new StringEntity(data, "UTF-8");
            httpPut.setEntity(se);
        } catch (UnsupportedCharsetException e) {
            // The failure is only logged. The PUT is still sent, without a body.
            LogUtil.error(TAG, "Erro ao tentar enviar dados em PUT.", e);
        }

        // making headers
        if ((headers != null) && (!headers.isEmpty())) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPut.setHeader(entry.getKey(), entry.getValue());
            }
        }

        // Same user-agent handling as GET, again overriding any caller value.
        WebView wv = new WebView(contextApp);
        httpPut.setHeader("User-Agent", wv.getSettings().getUserAgentString());
        LogUtil.debug(TAG, "User-Agent - " + wv.getSettings().getUserAgentString());

        // executing request
        new AsyncHttpRequestTask().execute(httpPut);
    }

    protected class AsyncHttpRequestTask extends AsyncTask<HttpRequestBase, Void, HttpData> {

        public AsyncHttpRequestTask() {
            // The task reaches the listener before execute is called, so the listener holds it
            // from the start. A listener is therefore required here.
            mListener.setTask(this);
        }

        @Override
        protected HttpData doInBackground(HttpRequestBase... request) {
            HttpData httpData = null;

            // setting cachemanager
            CacheConfig cacheConfig = new CacheConfig();
            // Caps the cache at 10000 entries.
            cacheConfig.setMaxCacheEntries(10000);
            // Responses with bodies over 108192 bytes are passed through but not stored.
            cacheConfig.setMaxObjectSizeBytes(108192);

            try {
                File cacheDir = null;

                if (mConnectionConfig.isUsesCacheDirectory()) {
                    cacheDir = mContext.getCacheDir();
                } else {
                    // in the app's own files directory, out of other apps' reach
                    cacheDir = new File(mContext.getFilesDir(), "androidFramework");
                }

                // The resource factory and the storage get the same directory, so the choice above
                // decides where all cached data is written.
                PersistentFileResourceFactory fileResourceFactory = new PersistentFileResourceFactory(cacheDir);
                PersistentHttpCacheStorage httpCacheStorage = new PersistentHttpCacheStorage(cacheDir); 

                CachingHttpClient httpClient = new CachingHttpClient(AndroidHttpClient.getHttpClient(), fileResourceFactory, httpCacheStorage, cacheConfig);

                // Automatic redirect following is switched off on the client params, so a 3xx can
                // come back as is and land in the onRedirect branch.
                HttpClientParams.setRedirecting(httpClient.getParams(), false);

                HttpContext context = new BasicHttpContext();

                // Both branches send the same request. An IOException is caught inside only the
                // no-connection branch, where it yields -1001; in the connected branch it falls to
                // the outer catch.
                if (HttpUtil.verifyConnection(mContext)) {
                    httpData = handleResponse(httpClient, context, request[0]);
                } else {
                    // without connection, the response can only come from the cache
                    try {
                        // With no connection, a successful cached hit is relabelled -1002; an
                        // error response keeps its status.
                        httpData = handleResponse(httpClient, context, request[0]);
                        if ((httpData.statusCode == HttpStatus.SC_OK) || (httpData.statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITH_CONNECTION)) {
                            httpData.statusCode = AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION;
                        }

                        LogUtil.debug(TAG, "Sem conexão de internet, conteúdo recuperado no cache.");
                    } catch (IOException e) {
                        httpData = new HttpData();
                        httpData.statusCode = AsyncHttpFacade.HTTP_CONECTION_OUT;

                        LogUtil.debug(TAG, "Sem conexão de internet, conteúdo não encontrado no cache.");
                    }
                }

                // Skipped when the outer catch fires, because httpData is still null at that
                // point.
                httpData.requestedUrl = request[0].getURI().toString();
            } catch (IOException e) {
                // After this catch the task returns null, and onPostExecute passes that null to
                // onGenericError.
                LogUtil.error(TAG, e.getMessage(), e);
            }

            return httpData;
        }

        @Override
        protected void onPostExecute(HttpData result) {
            super.onPostExecute(result);

            // Any 2xx and the two cached codes count as success.
            if ((result != null) && (((result.statusCode >= HttpStatus.SC_OK) && (result.statusCode < HttpStatus.SC_MULTIPLE_CHOICES)) || (result.statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION) || (result.statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITH_CONNECTION))) {
                mListener.onSuccess(result);
            } else {
                if (result != null) {
                    if (mListener instanceof HttpResponseStatusListener) {
                        HttpResponseStatusListener httpListener = (HttpResponseStatusListener) mListener;

                        if ((result.statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) && (result.statusCode < HttpStatus.SC_BAD_REQUEST)) {
                            httpListener.onRedirect(result);
                        } else if ((result.statusCode >= HttpStatus.SC_BAD_REQUEST) && (result.statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR)) {
                            httpListener.onClientError(result);
                        } else {
                            httpListener.onServerError(result);
                        }
                    } else {
                        // A listener that only implements the simple interface gets every
                        // non-success result here, redirects included.
                        mListener.onGenericError(result);
                    }
                } else {
                    // A null result, meaning the task failed with an exception, still reaches
                    // onGenericError, with null as its argument.
                    mListener.onGenericError(result);
                }
            }
        }

        private HttpData handleResponse(CachingHttpClient httpClient, HttpContext context, HttpRequestBase request) throws IOException {
            // setting timeout
            configTimeout(request.getParams(), mConnectionConfig.getConnectionTimeout(), mConnectionConfig.getSocketTimeout());

            // do request
            HttpResponse response = httpClient.execute(request, context);

            // handling data
            return getHttpData(response);
        }

    }

    /**
     * Copies the headers, picks the status code and reads the body, in that order, into a new
     * HttpData.
     */
    private HttpData getHttpData(HttpResponse response) throws IOException {
        HttpData data = new HttpData();

        // reaching headers
        Map<String, String> mapHeaders = new HashMap<String, String>();
        for (Header header : response.getAllHeaders()) {
            // HashMap keeps one value per name, so with repeated headers such as Set-Cookie only
            // the last one survives.
            mapHeaders.put(header.getName(), header.getValue());

            LogUtil.debug(TAG, "header.getName(): " + header.getName() + " | getValue(): " + header.getValue());
        }

        // an Age header with status OK means the content came from the cache
        if ((mapHeaders.containsKey("Age")) && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
            // Only a 200 with Age becomes -1003. A 304 or 206 carrying Age keeps its real code.
            data.statusCode = AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITH_CONNECTION;
        } else {
            // setting status code, so it will be 200, 404, 500, etc
            data.statusCode = response.getStatusLine().getStatusCode();
        }
        data.headers = mapHeaders;

        data.data = getResponseContent(response);

        LogUtil.debug(TAG, "----------------------- RESPONSE ------------");
        LogUtil.debug(TAG, "---------- statusCode: " + data.statusCode);
        LogUtil.debug(TAG, "---------- headers: " + data.headers);
        LogUtil.debug(TAG, "---------- data: " + data.data);

        return data;
    }

    public boolean verifyConnection(Context ctx) {
        // Returns false when there is no active network, and otherwise whether that network is
        // connected or connecting.
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void configTimeout(HttpParams httpParam, int connectionTimeout, int socketTimeout) {
        // Both values are in milliseconds; in HttpClient a value of 0 means no limit. The
        // connection timeout bounds connection setup, and the socket timeout bounds each wait for
        // data.
        HttpConnectionParams.setConnectionTimeout(httpParam, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParam, socketTimeout);
    }

    private String getResponseContent(HttpResponse response) throws IOException {
        String responseContent = null;

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream inputStream = entity.getContent();

            // InputStreamReader without a charset decodes with the platform default, whatever
            // charset the response declares.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder responseBuilder = new StringBuilder();

            String line = null;
            try {
                // readLine strips line terminators and a "\n" is appended to each line, so
                // "a\r\nb" becomes "a\nb\n". A body with no trailing newline gains one.
                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line + "\n");
                }

                responseContent = responseBuilder.toString();
            } finally {
                // The stream is closed and the entity consumed in finally, so the connection is
                // released even when reading throws.
                inputStream.close();
                entity.consumeContent();
            }
        }

        // Null when the response has no entity.
        return responseContent;
    }

}
