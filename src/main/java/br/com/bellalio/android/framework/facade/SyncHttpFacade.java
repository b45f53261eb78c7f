/*
 * Sends synchronous HTTP requests with Apache HttpClient and turns each response into an HttpData.
 * Each public GET, PUT, POST and DELETE overload fills in defaults and calls a prepare method.
 * That method stores the request's settings in instance fields and builds the request with headers
 * and a User-Agent. executeRequest then picks a client, wraps it in a disk-backed caching client
 * when caching is on, checks connectivity, executes the request and converts the response. Because
 * executeRequest and handleResponse read the fields a prepare call set, a prepare call must come
 * right before each execution, and each prepare call overwrites the previous request's settings.
 */
package br.com.bellalio.android.framework.facade;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.facade.AsyncHttpFacade;
import br.com.bellalio.android.framework.async.parser.ParseableBean;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.http.HttpUtil;
import br.com.bellalio.android.framework.http.client.fake.AndroidHttpClient;
import br.com.bellalio.android.framework.util.LogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;
import org.apache.http.impl.client.cache.PersistentFileResourceFactory;
import org.apache.http.impl.client.cache.PersistentHttpCacheStorage;
import org.apache.http.impl.client.cache.cookie.NewPersistentCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @deprecated use {@link br.com.bellalio.android.framework.sync.http.facade.SyncHttpFacade}, which HttpFacade runs
 * and which also answers -1001 when the request fails with an IOException.
 */
@Deprecated
public class SyncHttpFacade {

    private static final String TAG = "SyncHttpFacade";
    /**
     * Shared-preferences key under which the fetched User-Agent string is stored; a missing or
     * empty stored value makes getUserAgent fetch it again.
     */
    private static final String PREFERENCE_USER_AGENT = "pref_user_agent";

    /**
     * Charset UTF-8.
     */
    private static final String UTF8 = "UTF-8";

    /**
     * mContext, mConnectionConfig, mCacheContents and mParseableBeanClazz are set by the prepare
     * methods and read by executeRequest. prepareForHttpPost and prepareForHttpDelete clear
     * mCacheContents and mParseableBeanClazz, and prepareForHttpPut clears mParseableBeanClazz.
     */
    private Context mContext;
    private ConnectionConfig mConnectionConfig;
    /**
     * Stays false unless prepareForHttpGet or prepareForHttpPut sets it, so POST and DELETE never
     * go through the caching client.
     */
    private boolean mCacheContents = false;
    private Class<? extends ParseableBean> mParseableBeanClazz;

    /**
     * A null config is replaced by a default ConnectionConfig, so mConnectionConfig is never null
     * after any prepare call; later code such as handleResponse and getCachingHttpClient
     * dereferences it without a check.
     */
    private void initConnectionConfig(ConnectionConfig connConfig) {
        if (connConfig != null) {
            mConnectionConfig = connConfig;
        } else {
            mConnectionConfig = new ConnectionConfig();
        }
    }

    /* ==== GET ==== */

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders) {
        // Each GET overload forwards to the six-argument form, passing null for what it lacks
        // (default config, no parser) and false for caching.
        return getResultFromURL(pContext, pURL, pHeaders, null, false, null);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders,
                                     final Class<? extends ParseableBean> clazzParseable) {
        return getResultFromURL(pContext, pURL, pHeaders, null, false, clazzParseable);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders,
                                     final boolean cacheContents) {
        return getResultFromURL(pContext, pURL, pHeaders, null, cacheContents, null);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders,
                                     final boolean cacheContents,
                                     final Class<? extends ParseableBean> clazzParseable) {
        return getResultFromURL(pContext, pURL, pHeaders, null, cacheContents, clazzParseable);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders,
                                     final ConnectionConfig connConfig) {
        return getResultFromURL(pContext, pURL, pHeaders, connConfig, false, null);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders,
                                     final ConnectionConfig connConfig,
                                     final Class<? extends ParseableBean> clazzParseable) {
        return getResultFromURL(pContext, pURL, pHeaders, connConfig, false, clazzParseable);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders,
                                     final ConnectionConfig connConfig,
                                     final boolean cacheContents) {
        return getResultFromURL(pContext, pURL, pHeaders, connConfig, cacheContents, null);
    }

    public HttpData getResultFromURL(final Context pContext,
                                     final String pURL, final Map<String, String> pHeaders, final ConnectionConfig connConfig,
                                     final boolean cacheContents,
                                     final Class<? extends ParseableBean> clazzParseable) {

        // Building the request also records context, config, cache flag and parser class in
        // fields, which executeRequest reads on the next line.
        HttpRequestBase httpRequest =
                prepareForHttpGet(pContext,
                        pURL, pHeaders, connConfig, cacheContents, clazzParseable);

        return executeRequest(httpRequest);
    }

    /* ==== PUT ==== */

    public void putDataToURL(final Context pContext,
                             final String pURL,
                             final String pData, final Map<String, String> pHeaders) {
        // Each void PUT overload forwards to the six-argument form and drops the HttpData it
        // returns, so a caller that needs the status must use that form.
        putDataToURL(pContext, pURL, pData, pHeaders, null, false);

    }

    public void putDataToURL(final Context pContext,
                             final String pURL,
                             final String pData, final Map<String, String> pHeaders,
                             final boolean cacheContents) {
        putDataToURL(pContext, pURL, pData, pHeaders, null, cacheContents);
    }

    public void putDataToURL(Context pContext,
                             String pURL, String pData, Map<String, String> pHeaders,
                             ConnectionConfig connConfig) {
        putDataToURL(pContext, pURL, pData, pHeaders, connConfig, false);
    }

    public HttpData putDataToURL(Context pContext,
                                 String pURL,
                                 String pData, Map<String, String> pHeaders,
                                 ConnectionConfig connConfig,
                                 boolean cacheContents) {
        // PUT may use the caching client when cacheContents is true, but its response is never
        // parsed, because prepareForHttpPut clears the parser class.
        HttpRequestBase httpRequest =
                prepareForHttpPut(pContext, pURL, pData, pHeaders, connConfig, cacheContents);
        return executeRequest(httpRequest);
    }

    /* ==== POST ==== */

    public HttpData postDataToURL(final Context pContext,
                                  final String pURL,
                                  final String pData, final Map<String, String> pParams) {
        // pParams is applied as request headers, not as form fields; the string body is sent as
        // is.
        return postDataToURL(pContext, pURL, pData, pParams, null);
    }

    public HttpData postDataToURL(final Context pContext,
                                  final String pURL,
                                  final String pData, final Map<String, String> pParams,
                                  ConnectionConfig connConfig) {

        HttpEntityEnclosingRequestBase httpRequest =
                prepareForHttpPost(pContext, pURL, pData, pParams, connConfig);

        return executeRequest(httpRequest);
    }

    public HttpData postDataToURL(final Context pContext,
                                  final String pURL,
                                  final Map<String, String> formParams, final Map<String, String> pParams)
            throws UnsupportedEncodingException {
        // formParams becomes the URL-encoded body and pParams becomes the request headers;
        // UnsupportedEncodingException comes from building the form entity.
        return postDataToURL(pContext, pURL, formParams, pParams, null);
    }

    public HttpData postDataToURL(final Context pContext,
                                  final String pURL,
                                  final Map<String, String> formParams, final Map<String, String> pParams,
                                  ConnectionConfig connConfig) throws UnsupportedEncodingException {
        HttpEntityEnclosingRequestBase httpRequest =
                prepareForHttpPost(pContext, pURL, formParams, pParams, connConfig);
        return executeRequest(httpRequest);
    }

    /* ==== DELETE ==== */

    public HttpData deleteFromURL(Context pContext,
                                  String pURL, Map<String, String> pParams) {
        // pParams becomes request headers; nothing is added to the URL as a query string.
        return deleteFromURL(pContext, pURL, pParams, null);
    }

    public HttpData deleteFromURL(Context pContext,
                                  String pURL, Map<String, String> pParams,
                                  ConnectionConfig connConfig) {
        HttpRequestBase httpRequest =
                prepareForHttpDelete(pContext, pURL, pParams, connConfig);
        return executeRequest(httpRequest);
    }

    /* ========================================================== */
    /* ==== Métodos gets, puts, etc considerando o Context ====== */
    /* ========================================================== */

    public HttpRequestBase prepareForHttpGet(final Context pContext,
                                             final String pURL,
                                             final Map<String, String> pHeaders,
                                             final ConnectionConfig connConfig,
                                             final boolean cacheContents,
                                             final Class<? extends ParseableBean> clazzParseable) {
        // The fields must be set before the request is returned, because executeRequest reads
        // them; a header map such as {"Accept": "image/png"} later makes the response come back as
        // an InputStream instead of text.
        mContext = pContext;
        initConnectionConfig(connConfig);

        mCacheContents = cacheContents;
        mParseableBeanClazz = clazzParseable;

        HttpGet httpGet = new HttpGet(pURL);
        populateHeaders(pHeaders, httpGet);
        // Runs after populateHeaders, and setHeader replaces a header of the same name, so any
        // caller-supplied User-Agent is overwritten. On the first call this may block while the
        // User-Agent is fetched.
        setUserAgent(pContext, httpGet);
        return httpGet;
    }

    public HttpRequestBase prepareForHttpPut(Context pContext,
                                             String pURL,
                                             String pData,
                                             Map<String, String> pHeaders,
                                             ConnectionConfig connConfig,
                                             boolean cacheContents) {
        mContext = pContext;
        initConnectionConfig(connConfig);

        mCacheContents = cacheContents;
        // A PUT response is never parsed, even on status 200.
        mParseableBeanClazz = null;
        HttpPut httpPut = new HttpPut(pURL);
        // setEntity reads the request charset from mConnectionConfig, so it must follow
        // initConnectionConfig.
        setEntity(pData, httpPut);
        populateHeaders(pHeaders, httpPut);
        setUserAgent(pContext, httpPut);
        return httpPut;
    }

    public HttpEntityEnclosingRequestBase prepareForHttpPost(final Context pContext,
                                                             final String pURL,
                                                             final Map<String, String> formParams,
                                                             final Map<String, String> pHeaders,
                                                             ConnectionConfig connConfig)
            throws UnsupportedEncodingException {

        mContext = pContext;
        initConnectionConfig(connConfig);
        // POST never uses the caching client.
        mCacheContents = false;
        mParseableBeanClazz = null;
        HttpEntityEnclosingRequestBase httpPost = new HttpPost(pURL);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // With null formParams the list stays empty, and the body is an empty URL-encoded form.
        if (formParams != null) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        // The form body is always encoded as UTF-8, whatever charset the ConnectionConfig names.
        httpPost.setEntity(new UrlEncodedFormEntity(params, UTF8));

        populateHeaders(pHeaders, httpPost);
        setUserAgent(pContext, httpPost);

        return httpPost;
    }

    public HttpEntityEnclosingRequestBase prepareForHttpPost(final Context pContext,
                                                             final String pURL,
                                                             final String pData,
                                                             final Map<String, String> pHeaders,
                                                             ConnectionConfig connConfig) {

        mContext = pContext;
        initConnectionConfig(connConfig);
        mCacheContents = false;
        mParseableBeanClazz = null;
        HttpPost httpPost = new HttpPost(pURL);
        // The string body uses the config's request charset, not the fixed UTF-8 of the form
        // variant.
        setEntity(pData, httpPost);
        populateHeaders(pHeaders, httpPost);
        setUserAgent(pContext, httpPost);
        return httpPost;
    }

    public HttpRequestBase prepareForHttpDelete(final Context pContext,
                                                final String pURL,
                                                final Map<String, String> pParams,
                                                ConnectionConfig connConfig) {
        mContext = pContext;
        initConnectionConfig(connConfig);
        mCacheContents = false;
        mParseableBeanClazz = null;
        HttpDelete httpDelete = new HttpDelete(pURL);
        // The map goes into request headers.
        populateHeaders(pParams, httpDelete);
        setUserAgent(pContext, httpDelete);
        return httpDelete;
    }

    /**
     * Seleciona o client HTTP conforme a versão do Android.
     */
    private HttpClient SelectHttpClient() {

        // Below Lollipop the client comes from AndroidHttpClient.getHttpClient(); from Lollipop
        // on, each call creates a new DefaultHttpClient.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return AndroidHttpClient.getHttpClient();
        else
            return new DefaultHttpClient();
    }

    /**
     * Whenever it returns, the result is non-null and carries requestedUrl. An IOException is
     * logged and yields a fresh HttpData with no status or body set by this method. It relies on
     * fields from the last prepare call.
     */
    public HttpData executeRequest(HttpRequestBase request) {
        HttpData httpData = null;
        // The URL is captured before execution so it can be recorded even when the request fails.
        String requestedUrl = request.getURI().toString();
        LogUtil.debug(TAG, "---------- ANTES >>> URL: " + requestedUrl);

        try {
            HttpClient httpClient = null;
            final HttpContext localContext = new BasicHttpContext();

            if (mCacheContents) {

                // Credentials and redirect settings go onto the inner client before wrapping,
                // because configCredentialsProvider casts to DefaultHttpClient, which the caching
                // wrapper is not.
                httpClient = SelectHttpClient();
                configCredentialsProvider(httpClient);
                configRedirecting(httpClient);
                httpClient = getCachingHttpClient(httpClient);

            } else {

                httpClient = SelectHttpClient();
                configCredentialsProvider(httpClient);
                configRedirecting(httpClient);
            }

            // Connectivity is checked inside getHttpData, so an offline device can still be served
            // from the cache.
            httpData = getHttpData(request, httpClient, localContext, mCacheContents);

            if (httpData == null) {
                httpData = new HttpData();
            }

        } catch (IOException ex) {
            LogUtil.error(TAG, ex.getMessage(), ex);
            if (httpData == null) {
                httpData = new HttpData();
            }

        } finally {
            // The finally block also runs when a non-IO exception is thrown; in that case the
            // exception still propagates and this HttpData is discarded.
            if (httpData == null) {
                httpData = new HttpData();
            }

            httpData.requestedUrl = requestedUrl;
        }

        return httpData;
    }

    /**
     * Picks among four cases. With caching on and no connection, it tries the caching client and
     * treats an IOException as a cache miss. With caching on and a connection, it goes to the
     * network through the caching client. With caching off and no connection, it sends nothing and
     * returns HTTP_CONECTION_OUT. With caching off and a connection, it makes a plain request.
     * Connectivity comes from HttpUtil.verifyConnection with mContext.
     */
    private HttpData getHttpData(HttpRequestBase request,
                                 HttpClient httpClient, HttpContext localContext, boolean cacheContents)
            throws IOException, ClientProtocolException {

        HttpData httpData = null;

        if (cacheContents) {
            // Verifica se tem conexão
            if (!HttpUtil.verifyConnection(mContext)) {
                // Tenta recuperar conteúdo do cache, se possuir.
                try { // Conteúdo encontrado no cache
                    // The request still goes through the caching client, which can answer from its
                    // storage; an exception here sends control to the catch below.
                    httpData = getHttpData(request, httpClient,
                            localContext);
                    // -1002 marks content served from cache without a connection. -1001 marks no
                    // connection and no usable content. Callers tell the two offline cases apart
                    // by these codes. A cached error response keeps its own status.
                    if (httpData.statusCode == HttpStatus.SC_OK) {
                        httpData.statusCode = AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION;
                    }
                    LogUtil.debug(TAG, "Sem conexão de internet, conteúdo recuperado no cache.");
                } catch (IOException err) {
                    // Conteúdo não encontrado no cache. Não possui conexão de
                    // internet.
                    httpData = getSingleHttpData(AsyncHttpFacade.HTTP_CONECTION_OUT);
                    LogUtil.debug(TAG, "Sem conexão de internet, conteúdo não encontrado no cache.");
                }
            } else {
                // Possui conexão de internet.
                httpData = getHttpData(request, httpClient,
                        localContext);
            }
        } else {
            // Verifica se tem conexão
            if (!HttpUtil.verifyConnection(mContext)) {
                // Sem conexão de internet e aplicação não trabalha com cache de
                // conteúdo.
                httpData = getSingleHttpData(AsyncHttpFacade.HTTP_CONECTION_OUT);
            } else {
                // Without caching and with a connection, IOExceptions propagate to executeRequest,
                // which logs them.
                httpData = getHttpData(request, httpClient,
                        localContext);
            }
        }
        return httpData;
    }

    /**
     * Executes through handleResponse and converts the response; IOExceptions are passed up to the
     * caller, which chooses the offline handling.
     */
    private HttpData getHttpData(HttpRequestBase request,
                                 HttpClient httpClient, HttpContext localContext)
            throws IOException, ClientProtocolException {
        HttpResponse response = handleResponse(httpClient, localContext, request);
        return getHttpData(response, request);
    }

    /**
     * Builds the result from status, response headers and body. Request headers are copied into a
     * map only to read Accept, and the lookup is case-sensitive, so a header sent as "accept"
     * takes the text path.
     */
    private HttpData getHttpData(HttpResponse response, HttpRequestBase request)
            throws IOException {

        HttpData data = new HttpData();

        Map<String, String> mapReqHeaders = new HashMap<String, String>();
        // For repeated header names the last value wins, because put overwrites earlier entries.
        populateHeaders(request.getAllHeaders(), mapReqHeaders);

        HashMap<String, String> mapHeaders = new HashMap<String, String>();
        populateHeaders(response.getAllHeaders(), mapHeaders);

        data.statusCode = response.getStatusLine().getStatusCode();
        data.headers = mapHeaders;

        // An Accept value starting with "image/" selects the binary path: the body is kept as a
        // stream, and data and parsedData are not set.
        if (mapReqHeaders != null
                && mapReqHeaders.get("Accept") != null
                && mapReqHeaders.get("Accept").startsWith("image/")) {


            data.inputStream = getFileResponseContent(response);

            LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- inputStream: " + data.inputStream + "\n\n");

        } else {

            // Text responses are always read in full, whatever the status, so error bodies are
            // available too.
            data.data = getResponseContent(response);
            // Parsing runs only on status 200 and only when a parser class is set, which only
            // prepareForHttpGet can do. For example, a 404 with a parser class keeps only the raw
            // text.
            if ((data.statusCode == HttpStatus.SC_OK)
                    && (mParseableBeanClazz != null)) {

                try {
                    // newInstance needs an accessible no-argument constructor; if instantiation
                    // fails, the error is logged and parsedData stays unset.
                    ParseableBean bean = mParseableBeanClazz.newInstance();
                    data.parsedData = bean.parse(data.data);

                } catch (InstantiationException er) {
                    LogUtil.error(TAG, "Erro ao instanciar ParseableBean");

                } catch (IllegalAccessException er) {
                    LogUtil.error(TAG, "Erro de acesso ilegal (reflection) ao tentar instanciar ParseableBean");
                }

            }
        }

        return data;
    }

    /**
     * Used for offline outcomes: the result has only a status code, with no headers or body, and
     * executeRequest adds requestedUrl.
     */
    private HttpData getSingleHttpData(int statusCode) {
        HttpData data = new HttpData();
        data.statusCode = statusCode;
        return data;
    }

    /**
     * Applies the config's timeouts to this request's params, so prepare must have set
     * mConnectionConfig first. With persistent cookies, a new store is built from mContext on
     * every call and attached to localContext. Without them, the request runs without the local
     * context and relies on the client's own cookie handling.
     */
    public HttpResponse handleResponse(HttpClient httpClient,
                                       HttpContext localContext, HttpRequestBase request) throws IOException,
            ClientProtocolException {

        HttpParams params = request.getParams();
        configTimeout(params, mConnectionConfig.getConnectionTimeout(),
                mConnectionConfig.getSocketTimeout());

        // Cookies persistentes
        if (mConnectionConfig.isUsesPersistentCookies()) {
            final NewPersistentCookieStore persistentCookieStore =
                    new NewPersistentCookieStore(mContext);
            // Wraps the persistent store in a CookieStore that forwards each of the four calls,
            // since ClientContext.COOKIE_STORE expects that interface.
            localContext.setAttribute(ClientContext.COOKIE_STORE, new CookieStore() {
                public void addCookie(Cookie cookie) {
                    persistentCookieStore.addCookie(cookie);
                };

                public List<Cookie> getCookies() {
                    return persistentCookieStore.getCookies();
                };

                public boolean clearExpired(Date date) {
                    return persistentCookieStore.clearExpired(date);
                };

                public void clear() {
                    persistentCookieStore.clear();
                };
            });
            // Only this branch passes localContext, so the cookie store attribute takes effect
            // only here.
            return httpClient.execute(request, localContext);
        } else {
            return httpClient.execute(request);
        }
    }

    /**
     * Buffers the response entity through BufferedHttpEntity, so the returned stream can be read
     * after the connection is done with. Returns null when the buffered entity reports a negative
     * content length.
     */
    private InputStream getFileResponseContent(HttpResponse response)
            throws IOException {

        HttpEntity entity = response.getEntity();
        BufferedHttpEntity buffHttpEntity = new BufferedHttpEntity(entity);

        long length = buffHttpEntity.getContentLength();

        if (length < 0) { // only if there is content
            return null;
        }

        return buffHttpEntity.getContent();

    }

    /**
     * Verifica se o dispositivo possui conexão à internet.
     *
     * @param context Contexto da aplicação.
     * @return true,  se houver conexão à internet.
     */
    public boolean verifyConnection(Context context) {
        // Returns false when there is no active network, and true when the active network is
        // connected or still connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Sets both timeouts, in milliseconds, on the given params; HttpClient treats zero as no
     * timeout.
     */
    public void configTimeout(HttpParams params, int connTimeOut,
                              int soTimeOut) {
        // parâmetros de configuração para o timeout
        HttpConnectionParams.setConnectionTimeout(params,
                connTimeOut);
        HttpConnectionParams.setSoTimeout(params,
                soTimeOut);
    }

    /**
     * Returns null when the response has no entity. Otherwise it decodes with the config's
     * response charset, or the platform default when none is set. Each line is re-joined with
     * "\n", so "a\r\nb" becomes "a\nb\n" and any non-empty result ends in a newline.
     */
    private String getResponseContent(HttpResponse response)
            throws IOException {
        String result = null;

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream inputStream = entity.getContent();
            BufferedReader bufferedReader;
            if (mConnectionConfig != null
                    && mConnectionConfig.getResponseCharset() != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(
                        inputStream, mConnectionConfig.getResponseCharset()));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(
                        inputStream));
            }
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
            } finally {
                // Closing the stream and consuming the entity happen even when reading fails,
                // which releases the connection before the exception propagates.
                inputStream.close();
                entity.consumeContent();
            }

            result = stringBuilder.toString();
        }

        return result;
    }

    /**
     * Volatile so that a background thread polling in getUserAgent sees the value the UI thread
     * writes; nothing in this class resets it to null.
     */
    volatile String userAgent;

    /**
     * Seta user-agent default do android para nova HttpRequestBase
     */
    public void setUserAgent(final Context context,
                             HttpRequestBase httpRequest) {
        // Reads the User-Agent from preferences or fetches it, so the first call from a background
        // thread can block for 500 ms or more.
        String defaultUserAgent = getUserAgent(context);
        httpRequest.setHeader("User-Agent", defaultUserAgent);

        LogUtil.debug(TAG, "User-Agent - " + defaultUserAgent);
    }

    /**
     * Recupera o user-agent default do android e salva nas shared preferences.
     */
    private String getUserAgent(final Context context) {
        // A non-empty stored value is returned at once. Otherwise the string comes from a WebView
        // created on the main thread in one of three ways, depending on the calling thread and the
        // context type.
        String defaultUserAgent = PreferencesUtils.getStringPreference(
                context, PREFERENCE_USER_AGENT, "");

        if (defaultUserAgent == null || defaultUserAgent.compareTo("") == 0) {

            // A WebView is built on the main looper's thread. The resulting string
            // is saved in preferences, so later calls read it from there and skip the WebView
            // entirely while a non-empty value is stored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the WebView is built directly and nothing waits.
                WebView webView = new WebView(context);
                userAgent = webView.getSettings().getUserAgentString();

            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;

                // The Thread is used only as a Runnable: runOnUiThread calls its run method and
                // never starts it.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        WebView webView = new WebView(context);
                        userAgent = webView.getSettings().getUserAgentString();
                    }
                });

                // runOnUiThread takes the Runnable's run method to the UI thread. The loop below
                // sleeps in 500 ms steps, at least once, until the Runnable has set userAgent.
                activity.runOnUiThread(thread);

                do {
                    SystemClock.sleep(500); // sleep for 500 ms
                } while (userAgent == null);

            } else {

                // When the context is not an Activity, the Runnable is posted to the main looper
                // through a Handler, and the caller then polls the same way as in the Activity
                // branch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        WebView webView = new WebView(context);
                        userAgent = webView.getSettings().getUserAgentString();
                    }
                });

                do {
                    SystemClock.sleep(500); // sleep for 500 ms
                } while (userAgent == null);
            }

            // Saving the value means later calls, from any thread, take the preference path
            // without building a WebView.
            defaultUserAgent = userAgent;
            PreferencesUtils.savePreference(context, PREFERENCE_USER_AGENT, defaultUserAgent);
        }

        return defaultUserAgent;
    }

    /**
     * A null or empty map is a no-op. Each entry replaces any header of the same name already on
     * the request.
     */
    public void populateHeaders(Map<String, String> paramHeaders,
                                HttpRequestBase target) {
        if (paramHeaders == null || paramHeaders.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : paramHeaders.entrySet()) {

            target.setHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The reverse direction: copies header pairs into the map, and for a repeated name the last
     * value wins; headers must not be null.
     */
    public void populateHeaders(Header[] headers,
                                Map<String, String> paramHeaders) {
        for (int i = 0; i < headers.length; i++) {
            paramHeaders.put(headers[i].getName(), headers[i].getValue());
        }
    }

    /**
     * Because every prepare call sets mConnectionConfig, the default-charset branch is taken only
     * if setEntity is called before any prepare. If the charset is unsupported, the error is
     * logged and the request goes out without a body.
     */
    public void setEntity(String pData, HttpEntityEnclosingRequestBase target) {
        StringEntity content;
        try {

            if (mConnectionConfig != null) {
                content = new StringEntity(pData, mConnectionConfig.getEntityCharsetToRequest());

            } else {
                content = new StringEntity(pData);
            }

            target.setEntity(content);

        } catch (UnsupportedEncodingException e) {
            LogUtil.error(TAG, "Erro ao tentar enviar dados em PUT.", e);
        }
    }

    /**
     * Builds a new caching wrapper on every cached request. The storage lives on disk, so entries
     * survive across calls. It sets fixed limits of 10000 entries and 108192 bytes per object, and
     * acts as a shared cache unless ignorePrivateCacheHeader is true.
     */
    private CachingHttpClient getCachingHttpClient(HttpClient httpClient) {

        // Config do Cache
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.setMaxCacheEntries(10000);
        cacheConfig.setMaxObjectSizeBytes(108192);
        cacheConfig.setSharedCache(true);


        if (mConnectionConfig != null && mConnectionConfig.isIgnorePrivateCacheHeader()) {
            // Runs only when the flag is true, so the cache then becomes non-shared.
            cacheConfig.setSharedCache(!mConnectionConfig.isIgnorePrivateCacheHeader());

        }


        // Cria o cache HTTP cient
        CachingHttpClient cachedHttpClient = null;
        File cacheDir;



        // Uses the context's cache directory, or the "androidFramework" folder under the files
        // directory. mkdir's result is ignored, so an existing folder is reused.
        if (mConnectionConfig.isUsesCacheDirectory()) {

            cacheDir = mContext.getCacheDir();

        } else {
            cacheDir = new File(mContext.getFilesDir(), "androidFramework");
            cacheDir.mkdir();
        }

        // The resource factory and the storage share one directory, so response bodies and cache
        // entries are kept together.
        PersistentFileResourceFactory resourceFactory = new PersistentFileResourceFactory(
                cacheDir);
        PersistentHttpCacheStorage cacheStorage = new PersistentHttpCacheStorage(
                cacheDir);
        cachedHttpClient = new CachingHttpClient(httpClient, resourceFactory,
                cacheStorage, cacheConfig);

        return cachedHttpClient;
    }

    private void configRedirecting(HttpClient httpClient) {
        HttpParams params = httpClient.getParams();
        // Redirect following is set on the client's params, not on the request, so it applies to
        // everything that client sends.
        HttpClientParams.setRedirecting(params,
                mConnectionConfig.isFollowRedirects());
    }

    private void configCredentialsProvider(HttpClient httpClient) {
        // Runs only when the config supplies a credentials provider; the cast requires the client
        // to be a DefaultHttpClient.
        if (mConnectionConfig.getCredProvider() != null) {
            ((DefaultHttpClient) httpClient)
                    .setCredentialsProvider(mConnectionConfig.getCredProvider());
        }
    }
}
