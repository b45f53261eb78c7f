/*
 * Sends synchronous HTTP GET, PUT, POST and DELETE requests and returns each result as an HttpData
 * carrying the status code, response headers and a text body, an image stream or a parsed bean.
 * Each public overload fills in defaults and calls a prepareFor method. That method stores the
 * context, connection config, cache flag and parser class in instance fields, builds the Apache
 * request, copies the caller's headers and sets the User-Agent. executeRequest then reads those
 * same fields to choose and configure a client, optionally wrapped in a file-backed caching
 * client, checks connectivity, executes the request and converts the response, so each prepare
 * must be followed by its execute before another prepare runs on the same instance. Network
 * failures come back as status codes in HttpData, not as exceptions.
 */
package br.com.bellalio.android.framework.sync.http.facade;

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
import java.util.Map.Entry;
import java.util.Set;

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

public class SyncHttpFacade {
	
	private static final String TAG = "SyncHttpFacade";
	private static final String PREFERENCE_USER_AGENT = "pref_user_agent";
	/**
	 * Written by every prepare method; executeRequest reads it to decide whether to wrap the
	 * client in a caching client, and getHttpData reads it to decide how to answer when the device
	 * is offline.
	 */
	private boolean mCacheContents = false;
	/**
	 * When non-null, a new instance is created for each response with status 200 whose request did
	 * not ask for an image, and its parse result goes into parsedData.
	 */
	private Class<? extends ParseableBean> mParseableBeanClazz;
	/**
	 * Kept from the last prepare call for the connectivity check, the persistent cookie store and
	 * the cache directories, so executeRequest needs a prior prepare.
	 */
	private Context mContext;
	/**
	 * Never null after initConnectionConfig runs; handleResponse, configRedirecting,
	 * configCredentialsProvider and getCachingHttpClient dereference it without a check.
	 */
	private ConnectionConfig mConnectionConfig;
	/**
	 * Written on the UI thread by the runnables in getUserAgent and polled from the calling
	 * thread; volatile makes that write visible to the polling loop. Once set, it stays set for
	 * the life of the instance.
	 */
	volatile String userAgent;
	
	private static final String UTF8 = "UTF-8";
	
	/**
	 * The config is replaced on every call, so settings from an earlier request never carry over;
	 * a null argument gives a default ConnectionConfig.
	 */
	private void initConnectionConfig(ConnectionConfig connectionConfig) {
		// Caso não exista configuração de conexão definida
		if(connectionConfig != null) {
			mConnectionConfig = connectionConfig;
		} else {
			mConnectionConfig = new ConnectionConfig();
		}
	}
	
	/**
	 * Every GET overload funnels into the six-argument version, with null config, cache off and no
	 * parser unless given.
	 */
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers) {
		return getResultFromURL(context, url, headers, null, false, null);
	}
	
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			Class<? extends ParseableBean> parseableBeanClazz) {
		return getResultFromURL(context, url, headers, null, false, parseableBeanClazz);
	}
	
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			boolean cacheContents) {
		return getResultFromURL(context, url, headers, null, cacheContents, null);
	}
	
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			boolean cacheContents, Class<? extends ParseableBean> parseableBeanClazz) {
		return getResultFromURL(context, url, headers, null, cacheContents, parseableBeanClazz);
	}
	
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig) {
		return getResultFromURL(context, url, headers, connectionConfig, false, null);
	}
	
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig, Class<? extends ParseableBean> parseableBeanClazz) {
		return getResultFromURL(context, url, headers, connectionConfig, false, parseableBeanClazz);
	}
	
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig, boolean cacheContents) {
		return getResultFromURL(context, url, headers, connectionConfig, cacheContents, null);
	}
	
	/**
	 * Building and sending are separate steps, so the prepared request can also be passed to
	 * executeRequest later by a caller.
	 */
	public HttpData getResultFromURL(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig, boolean cacheContents, 
			Class<? extends ParseableBean> parseableBeanClazz) {
		HttpRequestBase request = prepareForHttpGet(context, url, headers, connectionConfig, cacheContents, 
				parseableBeanClazz);
		return executeRequest(request);
	}
	
	/**
	 * These three overloads delegate to the six-argument PUT and drop the HttpData it returns.
	 */
	public void putDataToURL(Context context, String url, String data, Map<String, String> headers) {
		putDataToURL(context, url, data, headers, null, false);
	}
	
	public void putDataToURL(Context context, String url, String data, Map<String, String> headers, 
			boolean cacheContents) {
		putDataToURL(context, url, data, headers, null, cacheContents);
	}
	
	public void putDataToURL(Context context, String url, String data, Map<String, String> headers, 
			ConnectionConfig connectionConfig) {
		putDataToURL(context, url, data, headers, connectionConfig, false);
	}
	
	/**
	 * The only PUT overload that returns the result; it is the one that honours a cache flag.
	 */
	public HttpData putDataToURL(Context context, String url, String data, Map<String, String> headers, 
			ConnectionConfig connectionConfig, boolean cacheContents) {
		HttpRequestBase req = prepareForHttpPut(context, url, data, headers, connectionConfig, cacheContents);
		return executeRequest(req);
	}
	
	/**
	 * Sends the string as the raw body, with the charset from the connection config.
	 */
	public HttpData postDataToURL(Context context, String url, String data, Map<String, String> headers) {
		return postDataToURL(context, url, data, headers, null);
	}
	
	public HttpData postDataToURL(Context context, String url, String data, Map<String, String> headers, 
			ConnectionConfig connectionConfig) {
		HttpEntityEnclosingRequestBase req = prepareForHttpPost(context, url, data, headers, connectionConfig);
		return executeRequest(req);
	}
	
	/**
	 * Sends the map as a UTF-8 form body; the checked exception comes from building the
	 * UrlEncodedFormEntity.
	 */
	public HttpData postDataToURL(Context context, String url, Map<String, String> data, Map<String, String> headers) 
		throws UnsupportedEncodingException {
		return postDataToURL(context, url, data, headers, null);
	}
	
	public HttpData postDataToURL(Context context, String url, Map<String, String> data, Map<String, String> headers, 
			ConnectionConfig connectionConfig) throws UnsupportedEncodingException {
		HttpEntityEnclosingRequestBase req = prepareForHttpPost(context, url, data, headers, connectionConfig);
		return executeRequest(req);
	}

	public HttpData deleteFromURL(Context context, String url, Map<String, String> headers) {
		return deleteFromURL(context, url, headers, null);
	}
	
	public HttpData deleteFromURL(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig) {
		HttpRequestBase request = prepareForHttpDelete(context, url, headers, connectionConfig);
		
		return executeRequest(request);
	}
	
	/**
	 * Each prepare method sets all four shared fields, so values left by an earlier request are
	 * always overwritten.
	 */
	public HttpRequestBase prepareForHttpGet(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig, boolean cacheContents, 
			Class<? extends ParseableBean> parseableBeanClazz) {
		mContext = context;
		initConnectionConfig(connectionConfig);
		
		// Verifica se o controle de cache está habilitado
		mCacheContents = cacheContents;
		// Only the GET path takes a parser class and only GET and PUT take the cache flag; the
		// other prepare methods clear them.
		mParseableBeanClazz = parseableBeanClazz;

		// HttpGet parses the string with URI.create, so a malformed URL throws
		// IllegalArgumentException here rather than returning an HttpData.
		HttpGet request = new HttpGet(url);
		populateHeaders(headers, request);
		
		// Runs after populateHeaders, and setHeader replaces, so a User-Agent passed in headers is
		// always overwritten by the stored one.
		setUserAgent(context, request);
		
		return request;
	}
	
	public HttpRequestBase prepareForHttpPut(Context context, String url, String data, Map<String, String> headers, 
			ConnectionConfig connectionConfig, boolean cacheContents) {
		mContext = context;
		initConnectionConfig(connectionConfig);
		
		// Verifica se o controle de cache está habilitado
		mCacheContents = cacheContents;
		mParseableBeanClazz = null;

		// The body is attached before headers, and the User-Agent goes last, so that header comes
		// only from setUserAgent.
		HttpPut request = new HttpPut(url);
		setEntity(data, request);
		populateHeaders(headers, request);
		setUserAgent(context, request);
		
		return request;
	}

	public HttpEntityEnclosingRequestBase prepareForHttpPost(Context context, String url, Map<String, String> data, 
			Map<String, String> headers, ConnectionConfig connectionConfig) 
		throws UnsupportedEncodingException {
		mContext = context;
		initConnectionConfig(connectionConfig);
		mCacheContents = false;
		mParseableBeanClazz = null;
		
		HttpEntityEnclosingRequestBase request = new HttpPost(url);
		
		// A null map gives an empty form body rather than no entity.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(data != null) {
			Set<Entry<String, String>> entrySet = data.entrySet();
			for (Entry<String, String> entry : entrySet) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		
		// Utiliza o charset UTF-8 para envio dos dados
		UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, UTF8);
		request.setEntity(urlEncodedFormEntity);
		populateHeaders(headers, request);
		setUserAgent(context, request);
		return request;
	}
	
	public HttpEntityEnclosingRequestBase prepareForHttpPost(Context context, String url, String data, 
			Map<String, String> headers, ConnectionConfig connectionConfig) {
		mContext = context;
		initConnectionConfig(connectionConfig);
		mCacheContents = false;
		mParseableBeanClazz = null;
		
		HttpPost request = new HttpPost(url);
		setEntity(data, request);
		populateHeaders(headers, request);
		setUserAgent(context, request);
		return request;
	}
	
	
	public HttpRequestBase prepareForHttpDelete(Context context, String url, Map<String, String> headers, 
			ConnectionConfig connectionConfig) {
		mContext = context;
		initConnectionConfig(connectionConfig);
		mCacheContents = false;
		mParseableBeanClazz = null;

		HttpRequestBase request = new HttpDelete(url);
		populateHeaders(headers, request);
		setUserAgent(context, request);
		return request;
	}
	
	/**
	 * Below API 21 the client comes from the framework's AndroidHttpClient.getHttpClient(); from
	 * API 21 on a new DefaultHttpClient is created on each call.
	 */
	private HttpClient SelectHttpClient() {
		
		HttpClient httpClient = null;
		int sdkVersion = Build.VERSION.SDK_INT;
		
		if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) 
		{ 
			//Before LOLLIPOP use the framework's own client
			httpClient = AndroidHttpClient.getHttpClient();
		} 
		else 
		{ 
			//From LOLLIPOP on use the default client
			httpClient = new DefaultHttpClient();
		}
		
		return httpClient;
	}
		
	/**
	 * Never returns null and always sets requestedUrl, through the finally block. IOExceptions are
	 * logged and give an empty HttpData; runtime exceptions are not caught.
	 */
	public HttpData executeRequest(HttpRequestBase request) {
		HttpData httpData = null;
		String requestedUrl = request.getURI().toString();	
		
		LogUtil.debug(TAG, "---------- ANTES >>> URL: "+requestedUrl);

		try {
			
			// A new context per call, so the cookie store attribute set in handleResponse does not
			// outlive one request.
			BasicHttpContext context = new BasicHttpContext();
			HttpClient httpClient;
			
			/* Verifica se o cache está habilitado e se o gerenciador de credenciais está definido */
			if(mCacheContents) {
				// Credentials and redirects are set on the underlying client before it is wrapped,
				// because configCredentialsProvider works on a DefaultHttpClient and the caching
				// wrapper is not one.
				httpClient = SelectHttpClient();
				configCredentialsProvider(httpClient);
				configRedirecting(httpClient);
				httpClient = getCachingHttpClient(httpClient);
			}
			else {
				httpClient = SelectHttpClient();
				configCredentialsProvider(httpClient);
				configRedirecting(httpClient);
			}
			
			// The flag read here is the one set by the last prepare call.
			httpData = getHttpData(request, httpClient, context, mCacheContents);
			
			if (httpData == null) {
				httpData = new HttpData();
			}
		} catch (IOException e) {
			LogUtil.error(TAG, e.getMessage(), e);
			httpData = new HttpData();
		} finally {
			if (httpData == null) {
				httpData = new HttpData();
			}
			httpData.requestedUrl = requestedUrl;
		}
		return httpData;
	}

	/**
	 * Cache on and offline: the request still goes through the caching client, and a stored 200 is
	 * relabelled; a failure gives HTTP_CONECTION_OUT. Cache on and online: a normal request, with
	 * IOException giving HTTP_CONECTION_OUT. Cache off and offline: nothing is sent and
	 * HTTP_CONECTION_OUT is returned. Cache off and online: the same as cache on and online.
	 */
	private HttpData getHttpData(HttpRequestBase request, HttpClient httpClient, HttpContext context, 
			boolean contentsCached) throws IOException, ClientProtocolException {
		HttpData httpData = null;
		if (contentsCached) {
			// Verifica a conexão com a internet
			boolean hasConnection = HttpUtil.verifyConnection(mContext);
			// Caso exista conexão, não precisa desativar o cache
			
			if (!hasConnection) {
				// Caso não exista conexão, tenta recuperar do cache
				try {
					// With no network only the caching client's stored entries can answer, so an
					// IOException here means there was no usable entry.
					httpData = getHttpData(request, httpClient, context);
					// A cached 200 is relabelled -1002; an error response keeps its status.
					if (httpData.statusCode == HttpStatus.SC_OK) {
						httpData.statusCode = AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION;
					}
					LogUtil.debug(TAG, "Sem conexão de internet, conteúdo recuperado no cache.");
				} catch (IOException e) {
					// Caso não exista estado no cache
					httpData = getSingleHttpData(AsyncHttpFacade.HTTP_CONECTION_OUT);
					LogUtil.debug(TAG, "Sem conexão de internet, conteúdo não encontrado no cache.");
				}
			} else {
				try {
					httpData = getHttpData(request, httpClient, context);
				} catch (IOException e) {
					httpData = getSingleHttpData(AsyncHttpFacade.HTTP_CONECTION_OUT);
				}
			}
		} else {
			// Uses HttpUtil.verifyConnection, not this class's own verifyConnection method.
			boolean hasConnection = HttpUtil.verifyConnection(mContext);
			
			// Se não possuir conexão e não aplicar controle de cache, retorna o HttpData
			// com código -1001
			if (hasConnection == false) {
				httpData = getSingleHttpData(AsyncHttpFacade.HTTP_CONECTION_OUT);
			} else {
				try {
					// Only IOException is turned into a status code; a runtime exception from the
					// client reaches executeRequest.
					httpData = getHttpData(request, httpClient, context);
				} catch (IOException e) {
					httpData = getSingleHttpData(AsyncHttpFacade.HTTP_CONECTION_OUT);
				}
			}

		}

		return httpData;
	}

	private HttpData getHttpData(HttpRequestBase request, HttpClient httpClient, 
			HttpContext context) throws IOException, ClientProtocolException {
		// Sends the request, then converts the response using the request's own headers to choose
		// how the body is read.
		return getHttpData(handleResponse(httpClient, context, request), request);
	}
	
	/**
	 * Headers are copied into maps keyed by name, so when a name repeats only the last value is
	 * kept.
	 */
	private HttpData getHttpData(HttpResponse httpResponse, HttpRequestBase httpRequest) 
		throws IOException {
		HttpData httpData = new HttpData();
		
		Map<String, String> requestHeaders = new HashMap<String, String>();
		populateHeaders(httpRequest.getAllHeaders(), requestHeaders);
		
		Map<String, String> responseHeaders = new HashMap<String, String>();
		populateHeaders(httpResponse.getAllHeaders(), responseHeaders);
		
		httpData.statusCode = httpResponse.getStatusLine().getStatusCode();
		httpData.headers = responseHeaders;
		
		// The check is case-sensitive on both the key and the prefix: "Accept: image/png" yields
		// inputStream and leaves data null, while "Accept: application/json" yields data as text.
		if (requestHeaders != null && requestHeaders.get("Accept") != null && requestHeaders.get("Accept").startsWith("image/")) {
			httpData.inputStream = getFileResponseContent(httpResponse);
			LogUtil.debug(TAG, "LOG_REQUESTS_AND_RESPONSES", "---- inputStream: " + httpData.inputStream + "\n\n");
		} else {
			httpData.data = getResponseContent(httpResponse);
			// Only a 200 is parsed. A 404 body, or the relabelled cached status, stays as raw text
			// in data with parsedData unset.
			if (httpData.statusCode == HttpStatus.SC_OK && mParseableBeanClazz != null) {
				try {
					// Needs an accessible no-argument constructor. Instantiation failures are only
					// logged, so parsedData stays unset.
					ParseableBean parseableBean = mParseableBeanClazz.newInstance();
					httpData.parsedData = parseableBean.parse(httpData.data);
				} catch (InstantiationException e) {
					LogUtil.error(TAG, "Erro ao instanciar ParseableBean");
				} catch (IllegalAccessException e) {
					LogUtil.error(TAG, "Erro de acesso ilegal (reflection) ao tentar instanciar ParseableBean");
				}
			}
		}

		return httpData;
	}
	
	/**
	 * Carries only a status code, with no headers, data or stream.
	 */
	private HttpData getSingleHttpData(int statusCode) {
		HttpData httpData = new HttpData();
		httpData.statusCode = statusCode;
		
		return httpData;
	}
	
	/**
	 * Timeouts are written into the request's own params before execution, so they apply to this
	 * request only.
	 */
	public HttpResponse handleResponse(HttpClient httpClient, HttpContext context,
				HttpRequestBase request) throws IOException, ClientProtocolException {
		
		configTimeout(request.getParams(), mConnectionConfig.getConnectionTimeout(), 
    			mConnectionConfig.getSocketTimeout());
		HttpResponse httpResponse = null;
		
		// With persistent cookies, a new NewPersistentCookieStore is built for each request and
		// exposed through a delegating CookieStore in the context. Otherwise the request runs
		// without a context, so no persistent store is attached.
		if(mConnectionConfig.isUsesPersistentCookies()) {
			final CookieStore realCookieStore = 
					new NewPersistentCookieStore(mContext);
			context.setAttribute(ClientContext.COOKIE_STORE, 
					new CookieStore() {
				@Override
				public List<Cookie> getCookies() {
					return realCookieStore.getCookies();
				}
				@Override
				public boolean clearExpired(Date date) {
					return realCookieStore.clearExpired(date);
				}
				@Override
				public void clear() {
					realCookieStore.clear();
				}
				@Override
				public void addCookie(Cookie cookie) {
					realCookieStore.addCookie(cookie);
				}
			});
			
			httpResponse = httpClient.execute(request, context);
		}
		else {
			httpResponse = httpClient.execute(request);
		}

		return httpResponse;
	}
	
	/**
     * Método utilitário utilizado para recuperar um InputStream com 
     * o conteúdo de um arquivo existente em uma resposta HTTP.
     *
     * @return Retorna o InputStream, caso não seja possível ler o 
     * conteúdo do arquivo, retorna null.
     *
     * @param httpResponse Objeto de resposta HTTP utilizado como fonte de onde o arquivo 
     * é lido.
     *
     * @throws IOException Um erro possível de ocorrer durante a leitura do arquivo.
     */ 
    
    private InputStream getFileResponseContent(HttpResponse httpResponse) throws IOException {
        // BufferedHttpEntity copies a non-repeatable body into memory, so the returned stream
        // stays readable after the connection is released. A negative content length gives null.
        HttpEntity entity = httpResponse.getEntity();
        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
        InputStream inputStream = null;
        if (bufferedEntity.getContentLength() >= 0) {
            inputStream = bufferedEntity.getContent();
        }
        return inputStream;
    }
    
    /**
     * Método utilitário utilizado para verificar a existência de uma conexão com a internet. 
     * 
     * @param context
     * @return Returna 'true' se existe uma conexão, e 'false' caso contrário.
     */
    public boolean verifyConnection(Context context) {
		// Counts a network that is still connecting as available; no active network gives false.
		ConnectivityManager connect = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connect.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
    
    /**
     * Método utilitário utilizado para setar os timeouts de conexão e socket no objeto de parâmetros de uma request.
     * 
     * @param params							Parâmetros da conexão
     * @param connectionTimeoutInMiliseconds	Tempo máximo (em milisegundos) de esperar para estabelecer 
     * uma conexão com a url.
     * @param socketTimeoutInMiliseconds		Tempo máximo (em milisegundos) de esperar por resposta da url.
     */
    public void configTimeout(HttpParams params, int connectionTimeoutInMiliseconds, 
    		int socketTimeoutInMiliseconds) {
    	// HttpConnectionParams treats 0 as no limit for both values.
    	HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutInMiliseconds);
    	HttpConnectionParams.setSoTimeout(params, socketTimeoutInMiliseconds);
    }
	
	/**
	 * Obtém o conteúdo da resposta http.
	 * 
	 * @param httpResponse	Resposta http.
	 * @return	String contendo o conteúdo da resposta.
	 * @throws IOException
	 */
	private String getResponseContent(HttpResponse httpResponse) throws IOException {
		// Returns null when the response has no entity.
		String responseContent = null;
		
		HttpEntity httpEntity = httpResponse.getEntity();
		if (httpEntity != null) {
			InputStream content = httpEntity.getContent();
			
			// Adiciona suporte para uso com outros charsets
			BufferedReader reader;
			if(mConnectionConfig != null && mConnectionConfig.getResponseCharset() != null) {
				// Without a configured charset, the InputStreamReader uses the platform default.
				reader = new BufferedReader(new InputStreamReader(content, mConnectionConfig.getResponseCharset()));
			}
			else {
				reader = new BufferedReader(new InputStreamReader(content));
			}
			StringBuilder builder = new StringBuilder();
			String line;
			try {
				// readLine drops CR and LF and a newline is appended per line, so the body
				// "a\r\nb" becomes "a\nb\n": line ends become LF and there is always a trailing
				// newline.
				while ((line = reader.readLine()) != null) {
					builder.append(line+"\n");
				}
			} finally {
				// Runs even when reading fails, so the stream is closed and the entity released.
				content.close();
				httpEntity.consumeContent();
			}
			
			responseContent = builder.toString();
		}
		
		return responseContent;
	}
	
	public void setUserAgent(Context context, HttpRequestBase httpRequestBase) {
		String userAgent = getUserAgent(context);
		// setHeader replaces any User-Agent already on the request.
		httpRequestBase.setHeader("User-Agent", userAgent);
		LogUtil.debug(TAG, "User-Agent - " + userAgent);
	}
    
	/**
	 * The value is cached in preferences, so a WebView is created only while the stored value is
	 * empty or missing. On the main thread it is created directly. From another thread it is
	 * posted to the UI thread, and the caller sleeps in 500 ms steps until the userAgent field is
	 * set, which blocks that thread meanwhile.
	 */
	private String getUserAgent(Context context) {
	    String value = PreferencesUtils.getStringPreference(context, PREFERENCE_USER_AGENT, "");
		if (value == null || value.compareTo("") == 0) {
		    
		    //The WebView is created on the main thread when possible;
		    //from a background thread it is run on the UI thread, through the Activity if there is one
		    if (Looper.myLooper() == Looper.getMainLooper()) {
	            WebView wView = new WebView(context);
	            userAgent = wView.getSettings().getUserAgentString();
	        } else if (context instanceof Activity) {
    	        Activity activity = (Activity) context;
    	        // The Thread is never started; runOnUiThread only calls its run method on the UI
    	        // thread.
    	        Thread thread = new Thread(new Runnable() {
    	          @Override
    	          public void run() {
    	             WebView wView = new WebView(context);
    	             userAgent = wView.getSettings().getUserAgentString();
    	          }
    	        });

    	        activity.runOnUiThread(thread);
    	        while (true) {
    	            SystemClock.sleep(500);
    	            if(userAgent != null) {
    	                break;
    	            }
    	            
    	        }
            } else {
                 // Without an Activity, the main looper's Handler puts the WebView creation on the
                 // UI thread.
                 new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                         WebView wView = new WebView(context);
                         userAgent = wView.getSettings().getUserAgentString();
                     }
                 });
                 while (userAgent == null) {
                     SystemClock.sleep(500);
                 }
            }
		    value = userAgent;
			// Saving the value lets later calls, from this or any other instance, skip the
			// WebView.
			PreferencesUtils.savePreference(context, PREFERENCE_USER_AGENT, value);
		}
		
		return value;
	}
	
	/**
	 * A null or empty map adds nothing; setHeader replaces headers already on the request with the
	 * same name.
	 */
	public void populateHeaders(Map<String, String> headers, HttpRequestBase request) {
		if(headers != null && !headers.isEmpty()) {
			Set<Entry<String, String>> entrySet = headers.entrySet();
			for (Entry<String, String> entry : entrySet) {
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Later headers overwrite earlier ones with the same name, so of two Set-Cookie headers only
	 * the last stays in the map.
	 */
	public void populateHeaders(Header[] httpResponseHeaders, Map<String, String> httpHeadersMap) {
		for (int i = 0; i < httpResponseHeaders.length; i++) {
			httpHeadersMap.put(httpResponseHeaders[i].getName(), httpResponseHeaders[i].getValue());
		}
	}
	
	/**
	 * After any prepare call the config is non-null, so the default-charset branch runs only when
	 * this is called directly before one. An unsupported charset is logged and leaves the request
	 * without a body.
	 */
	public void setEntity(String data, HttpEntityEnclosingRequestBase httpRequest) {
		try {
			// Caso exista uma configuração
			if(mConnectionConfig != null) {
				// Utiliza o charset desta configuração para request do dado
				httpRequest.setEntity(new StringEntity(data, 
						mConnectionConfig.getEntityCharsetToRequest()));
			}
			else {
				// Caso não exista uma configuração, utiliza o padrão
				httpRequest.setEntity(new StringEntity(data));
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.error(TAG, "Erro ao tentar enviar dados em PUT.", e);
		}
	}
	
	/**
	 * The resource factory and the entry storage both use the same directory, so bodies and
	 * entries persist together across instances.
	 */
	private CachingHttpClient getCachingHttpClient(HttpClient httpClient) {
		CacheConfig config = new CacheConfig();
		// Define quantas responses deve manter em cache
		config.setMaxCacheEntries(10000);
		// Define o tamanho máximo em bytes de cada response cacheada
		config.setMaxObjectSizeBytes(108192);
		// Define se faz um objeto de cache compartilhado entre os usuários (que atendem aos requisitos)
		config.setSharedCache(true);
		// Ignora responses cujas diretivas de cache-control indiquem que é privado
		if(mConnectionConfig != null && mConnectionConfig.isIgnorePrivateCacheHeader()) {
			// Shared mode stays on unless the config asks to ignore private headers: with
			// isIgnorePrivateCacheHeader true, setSharedCache(false) runs, and a non-shared cache
			// may store responses marked Cache-Control: private.
			config.setSharedCache(!mConnectionConfig.isIgnorePrivateCacheHeader());
		}
		// Define diretório para armazenar o cache
		File cacheDir = null;
		
		// Either the app's internal cache dir or an "androidFramework" folder in the app's own files
		// dir. mkdir creates only that last level.
		if(mConnectionConfig.isUsesCacheDirectory()) {
			cacheDir = mContext.getCacheDir();
		}
		else {
			cacheDir = new File(mContext.getFilesDir(), "androidFramework");
			
			cacheDir.mkdir();
		}
		
		// Este é o diretório de onde os arquivos deste cache serão salvos
		PersistentFileResourceFactory cacheResource = 
				new PersistentFileResourceFactory(cacheDir);
		
		// Define onde as entradas do cache serão salvas
		PersistentHttpCacheStorage cacheStorage = new PersistentHttpCacheStorage(cacheDir);
		
		// The wrapper delegates network calls to the client passed in.
		return new CachingHttpClient(httpClient, cacheResource, cacheStorage, config);
	}

	/**
	 * Whether the client follows redirects comes from the config.
	 */
	private void configRedirecting(HttpClient httpClient) {
		HttpClientParams.setRedirecting(httpClient.getParams(),
				mConnectionConfig.isFollowRedirects());
	}
	
	/**
	 * The provider is set only when the config has one, through DefaultHttpClient's setter, so the
	 * client passed in must be of that type.
	 */
	private void configCredentialsProvider(HttpClient httpClient) {
		if (mConnectionConfig.getCredProvider() != null) {
			(((DefaultHttpClient) httpClient)).setCredentialsProvider(mConnectionConfig.getCredProvider());
		}
	}
	
}
