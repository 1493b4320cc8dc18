package unnamed;

import android.util.Log;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Glide's disk cache over a DiskLruCache in one directory (DiskLruCacheWrapper, 250 MB): each key
 * is stored under the hex SHA-256 of its cache-key bytes; the cache is opened on first use.
 */
public final class FileDiskCache implements WidgetFileStore {
    private static final String TAG = "DiskLruCacheWrapper";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final long MAX_SIZE = 250L * 1024 * 1024;

    public final File directory;
    private DiskLruCache diskLruCache;

    public FileDiskCache(File directory) {
        this.directory = directory;
    }

    private synchronized DiskLruCache getDiskCache() throws IOException {
        if (diskLruCache == null) {
            diskLruCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, MAX_SIZE);
        }
        return diskLruCache;
    }

    private static String safeKey(Key key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            key.updateDiskCacheKey(digest);
            return Util.sha256BytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File getFile(Key key) {
        String safeKey = safeKey(key);
        try {
            DiskLruCache.Value value = getDiskCache().get(safeKey);
            if (value != null) {
                return value.getFile(0);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to get from disk cache", e);
            }
        }
        return null;
    }

    @Override
    public synchronized void storeFile(Key key, DiskCache.Writer writer) {
        String safeKey = safeKey(key);
        try {
            DiskLruCache cache = getDiskCache();
            // An entry already written for this key is kept.
            if (cache.get(safeKey) != null) {
                return;
            }
            DiskLruCache.Editor editor = cache.edit(safeKey);
            if (editor == null) {
                throw new IllegalStateException("Had two simultaneous puts for: " + safeKey);
            }
            try {
                File file = editor.getFile(0);
                if (writer.write(file)) {
                    editor.commit();
                }
            } finally {
                editor.abortUnlessCommitted();
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to put to disk cache", e);
            }
        }
    }
}
