/*
 * Stores, reads and deletes string cache entries as files through IOUtils, naming each file by
 * putting a fixed prefix before the key.
 */
package br.com.bellalio.android.framework.async.http.facade.cache.persist;

import android.content.Context;

import br.com.bellalio.android.framework.util.IOUtils;

import java.io.IOException;

public class PersistentCache implements SimplePersistCacheInterface {

    /**
     * The file name is this prefix plus the key, so key "a" maps to file "cacheLayera".
     */
    private static final String TAG_FILE = "cacheLayer";

    @Override
    public void putEntry(Context context, String key, String value) throws IOException {
        IOUtils.writeFile(context, TAG_FILE + key, value);
    }

    @Override
    public String getEntry(Context context, String key) throws IOException {
        return IOUtils.readFile(context, TAG_FILE + key);
    }

    @Override
    public void removeEntry(Context context, String key) throws IOException {
        IOUtils.deleteFile(context, TAG_FILE + key);
    }


}
