/*
 * Wraps one HTTP response: status, body text, headers, requested URL and stream, plus parsedData
 * of type T for the decoded result. Listeners receive it as a plain Object, pass it through
 * validateAndLoad, and read data only when that returns non-null.
 */
package br.com.bellalio.android.framework.http;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpStatus;

import br.com.bellalio.android.framework.async.http.facade.AsyncHttpFacade;

/**
 * Resultado de uma requisicao HTTP.
 */
public class HttpData<T> extends HttpDataFields {

	/**
	 * Nothing in this class sets or reads it, and toString leaves it out.
	 */
	public T parsedData;

	/**
	 * Valid means a success status (200 or one of the two cached-content codes) with a body.
	 */
	public boolean isValid() {
		// A 200 whose body is null is still invalid, so a caller that gets true can parse data
		// without a null check.
		return data != null && (statusCode == HttpStatus.SC_OK
				|| statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION
				|| statusCode == AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITH_CONNECTION);
	}

	/**
	 * Returns the listener's result as HttpData when it is one and valid; otherwise null.
	 */
	public static HttpData validateAndLoad(Object result) {
		if (result instanceof HttpData && ((HttpData) result).isValid()) {
			return (HttpData) result;
		}
		return null;
	}

	@Override
	public String toString() {
		return "HttpData [statusCode=" + statusCode + ", requestedUrl=" + requestedUrl + ", headers=" + headers
				+ ", data=" + data + "]";
	}
}

/**
 * The plain fields live in a non-generic superclass so that code using the raw type HttpData still
 * sees headers as Map<String, String> (members of a raw type are erased, inherited ones are not).
 */
class HttpDataFields {

	public int statusCode;
	public String data;
	public Map<String, String> headers;
	public String requestedUrl;
	public InputStream inputStream;
}
