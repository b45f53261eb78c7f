/*
 * Contract for a string key-value store that takes an Android Context on every put, get and
 * remove, each of which may throw IOException.
 */
package br.com.bellalio.android.framework.async.http.facade.cache.persist;

import android.content.Context;

import java.io.IOException;

public interface SimplePersistCacheInterface {

	void putEntry(Context context, String key, String value) throws IOException;
	String getEntry(Context context, String key) throws IOException;
	void removeEntry(Context context, String key) throws IOException;

}
