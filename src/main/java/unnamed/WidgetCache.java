package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Contact photo cache of one contact widget provider, keyed by photo URI plus pixel size. The size
 * budget is in KiB, so each bitmap counts as its byte count / 1024. kind names the provider that
 * owns the cache (0 ContactWidgetProvider3, 1 3R, 2 4, 3 4R, 4 5, 5 5R, 6 6, 7 6R, 8 Long, 9 R);
 * all kinds count their entries the same way.
 */
public final class WidgetCache extends LruCache<String, Bitmap> {
    public final int kind;

    public WidgetCache(int maxSizeKb, int kind) {
        super(maxSizeKb);
        this.kind = kind;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
