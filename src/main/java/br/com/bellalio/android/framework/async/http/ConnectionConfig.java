package br.com.bellalio.android.framework.async.http;

import org.apache.http.client.CredentialsProvider;

/**
 * Configuracoes da requisicao HTTP.
 */
public class ConnectionConfig {

	/**
	 * Timeouts are in milliseconds; 30000 is 30 seconds. HttpCachedFacade applies them to each
	 * request's params.
	 */
	private int connectionTimeout = 30000;
	private int socketTimeout = 30000;
	/**
	 * HttpCachedFacade does not read this flag; it always sets redirecting to false on its client.
	 */
	private boolean followRedirects = true;

	/**
	 * Indica se o cache em disco deve ser salvo no diretorio cache da aplicacao.
	 */
	private boolean usesCacheDirectory = true;

	/**
	 * Indica se os cookies devem ser persistidos.
	 */
	private boolean usesPersistentCookies = true;

	/**
	 * Indica se as tasks assincronas podem ser executadas de forma paralela no Android 3.x.
	 */
	private boolean allowConcurrentAsyncTasksInHoneycomb = true;

	/**
	 * Null by default, which means no credentials are configured.
	 */
	private CredentialsProvider credProvider;

	/**
	 * Null means the response charset is not overridden.
	 */
	private String responseCharset = null;

	/**
	 * Null means the request entity charset is not overridden.
	 */
	private String entityCharsetToRequest = null;

	/**
	 * By default, private cache headers are respected and not ignored.
	 */
	private boolean ignorePrivateCacheHeader = false;

	/**
	 * Connect timeout in milliseconds, passed to HttpConnectionParams.setConnectionTimeout.
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Read (SO_TIMEOUT) timeout in milliseconds. In HttpClient, 0 means wait with no limit.
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	/**
	 * follow redirects, padrao: true
	 */
	public boolean isFollowRedirects() {
		return followRedirects;
	}

	/**
	 * follow redirects, padrao: true
	 */
	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	/**
	 * Indica se o cache em disco deve ser salvo no diretorio cache da aplicacao. true (padrao) o valor para isso. false significa
	 * que o cache vai ser salvo na pasta androidFramework dos arquivos da aplicacao.
	 */
	public boolean isUsesCacheDirectory() {
		return usesCacheDirectory;
	}

	/**
	 * Indica se o cache em disco deve ser salvo no diretorio cache da aplicacao. true (padrao) o valor para isso. false significa
	 * que o cache vai ser salvo na pasta androidFramework dos arquivos da aplicacao.
	 * 
	 * @param usesCacheDirectory
	 */
	public void setUsesCacheDirectory(boolean usesCacheDirectory) {
		this.usesCacheDirectory = usesCacheDirectory;
	}

	public boolean isUsesPersistentCookies() {
		return usesPersistentCookies;
	}

	public void setUsesPersistentCookies(boolean usesPersistentCookies) {
		this.usesPersistentCookies = usesPersistentCookies;
	}

	public boolean isAllowConcurrentAsyncTasksInHoneycomb() {
		return allowConcurrentAsyncTasksInHoneycomb;
	}

	/**
	 * Indica se as tasks assincronas podem ser executadas de forma paralela no Android 3.x.
	 * 
	 * @param allowConcurrentAsyncTasksInHoneycomb
	 */
	public void setAllowConcurrentAsyncTasksInHoneycomb(boolean allowConcurrentAsyncTasksInHoneycomb) {
		this.allowConcurrentAsyncTasksInHoneycomb = allowConcurrentAsyncTasksInHoneycomb;
	}

	public CredentialsProvider getCredProvider() {
		return credProvider;
	}

	public void setCredProvider(CredentialsProvider credProvider) {
		this.credProvider = credProvider;
	}

	/**
	 * Permite forcar o charset do response, caso o charset do response nao venha correto na requisicao. Encoding enviado pelo servidor.
	 */
	public String getResponseCharset() {
		return responseCharset;
	}

	/**
	 * Permite forcar o charset do response, caso o charset do response nao venha correto na requisicao. Encoding enviado pelo servidor.
	 * 
	 * @param responseCharset
	 */
	public void setResponseCharset(String responseCharset) {
		this.responseCharset = responseCharset;
	}

	/**
	 * Permite forcar o charset na requisicao. Encoding esperado pelo servidor, ex: servidor esperando UTF-8.
	 */
	public String getEntityCharsetToRequest() {
		return entityCharsetToRequest;
	}

	/**
	 * Permite forcar o charset na requisicao. Encoding esperado pelo servidor, ex: servidor esperando UTF-8.
	 * 
	 * @param entityCharsetToRequest
	 */
	public void setEntityCharsetToRequest(String entityCharsetToRequest) {
		this.entityCharsetToRequest = entityCharsetToRequest;
	}

	/**
	 * Indica se o header de cache privado deve ser ignorado para armazenar o response em cache.
	 */
	public boolean isIgnorePrivateCacheHeader() {
		return ignorePrivateCacheHeader;
	}

	/**
	 * Indica se o header de cache privado deve ser ignorado para armazenar o response em cache.
	 * 
	 * @param ignorePrivateCacheHeader
	 */
	public void setIgnorePrivateCacheHeader(boolean ignorePrivateCacheHeader) {
		this.ignorePrivateCacheHeader = ignorePrivateCacheHeader;
	}

}
