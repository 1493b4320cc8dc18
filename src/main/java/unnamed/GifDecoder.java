package unnamed;

import android.graphics.Bitmap;

/**
 * A GIF decoder as its frame decoder reads it (gifdecoder's GifDecoder, obfuscated): b gives the
 * next frame.
 */
public interface GifDecoder {
    Bitmap b();
}
