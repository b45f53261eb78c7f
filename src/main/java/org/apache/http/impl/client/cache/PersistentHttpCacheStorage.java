/*
 * Implements HttpCacheStorage on disk with Java serialization: put writes an entry to its key's
 * file, get reads it back or returns null, remove deletes the file, and update reads, transforms
 * and rewrites under one lock.
 */
package org.apache.http.impl.client.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.HttpCacheStorage;
import org.apache.http.client.cache.HttpCacheUpdateCallback;

import br.com.bellalio.android.framework.util.MD5Util;

/**
 * Cada entrada do cache e serializada em um arquivo do diretorio informado, com o nome derivado
 * do MD5 da chave, e sobrevive ao reinicio do app.
 */
public class PersistentHttpCacheStorage implements HttpCacheStorage {

	private static final String FILE_PREFIX = "httpCacheEntry";
	/**
	 * Static because each request builds its own storage over the same directory.
	 */
	private static final Object LOCK = new Object();

	private final File cacheDir;

	public PersistentHttpCacheStorage(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	private File getFile(String key) {
		// Hashing maps any key, however long or full of slashes, to a fixed-length file name;
		// equal keys always reach the same file.
		return new File(cacheDir, FILE_PREFIX + MD5Util.md5(key));
	}

	@Override
	public void putEntry(String key, HttpCacheEntry entry) throws IOException {
		synchronized (LOCK) {
			// Overwrites any earlier entry for the key; the stream is closed even if writeObject
			// fails.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
			try {
				out.writeObject(entry);
			} finally {
				out.close();
			}
		}
	}

	@Override
	public HttpCacheEntry getEntry(String key) throws IOException {
		synchronized (LOCK) {
			File file = getFile(key);
			if (!file.exists()) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (HttpCacheEntry) in.readObject();
			} catch (ClassNotFoundException e) {
				// Wrapped so callers only ever see IOException, as the interface declares.
				throw new IOException(e);
			} finally {
				in.close();
			}
		}
	}

	@Override
	public void removeEntry(String key) throws IOException {
		synchronized (LOCK) {
			// A key with no file is ignored; delete just returns false.
			getFile(key).delete();
		}
	}

	@Override
	public void updateEntry(String key, HttpCacheUpdateCallback callback) throws IOException {
		synchronized (LOCK) {
			// The lock is reentrant, so the nested getEntry and putEntry calls do not block;
			// getEntry may hand the callback null.
			putEntry(key, callback.update(getEntry(key)));
		}
	}
}
