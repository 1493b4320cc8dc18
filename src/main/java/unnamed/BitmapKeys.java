package unnamed;

import android.graphics.Bitmap;

/**
 * Text of a bitmap-pool key (Glide's SizeConfigStrategy.getBitmapString), e.g. "[4096](ARGB_8888)".
 */
public final class BitmapKeys {
    private BitmapKeys() {
    }

    public static String describe(int size, Bitmap.Config config) {
        return "[" + size + "](" + config + ")";
    }
}
