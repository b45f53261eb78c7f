/*
 * Static helpers for writing content into the cache store used by AsyncHttpCacheLayerFacade.
 */
package br.com.bellalio.android.framework.async.http.facade.cache;

import android.content.Context;

import br.com.bellalio.android.framework.async.http.facade.cache.persist.SimplePersistCacheInterface;
import br.com.bellalio.android.framework.util.MD5Util;

import java.io.IOException;
import java.util.HashMap;

/**
 * Facilitador para a utilizacao da camada de cache.
 */
public class CacheLayerUtils {

	/**
	 * Uses the same MD5-of-URL key the cache layer reads, so content saved here is returned by a
	 * later GET or PUT on the same url; an IOException from putEntry propagates to the caller.
	 */
	public static void saveContent (Context context, String url, String content, SimplePersistCacheInterface manager) throws IOException {
		manager.putEntry(context, MD5Util.md5(url),content);
	}
	
	public static void saveContent (Context context, HashMap<String,String> content, SimplePersistCacheInterface manager) throws IOException {
	}
	
	public static void saveContentWithRaw (Context context, HashMap<String,Integer> content, SimplePersistCacheInterface manager) throws IOException {
	}
	
}
