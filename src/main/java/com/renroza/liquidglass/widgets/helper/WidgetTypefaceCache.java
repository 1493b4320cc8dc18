/*
 * Returns one Typeface per asset path, loading it from the application's assets on a miss and
 * keeping up to 32 paths in an LRU cache. The class lock makes lookup and load atomic, so
 * concurrent callers for one path share an instance. A load that throws caches nothing.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;

/**
 * Caches widget typefaces loaded from assets, so repeated loads of the same
 * asset reuse one Typeface instance.
 */
public final class WidgetTypefaceCache {

    private static final LruCache<String, Typeface> FONTS =
            new LruCache<>(32);

    private WidgetTypefaceCache() {
    }

    public static Typeface get(Context context, String fontPath) {
        synchronized (WidgetTypefaceCache.class) {
            LruCache<String, Typeface> fonts = FONTS;
            Typeface typeface = fonts.get(fontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(
                        context.getApplicationContext().getAssets(), fontPath);
                fonts.put(fontPath, typeface);
            }
            return typeface;
        }
    }
}
