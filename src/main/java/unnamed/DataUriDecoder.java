package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;

/**
 * Decodes an image data URI ("data:image/png;base64,....") into a stream of its bytes (the stream
 * decoder of Glide's DataUrlLoader).
 */
public final class DataUriDecoder {
    private DataUriDecoder() {
    }

    /** Throws IllegalArgumentException for anything but a base64 image data URI. */
    public static ByteArrayInputStream decode(String url) {
        if (!url.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        int commaIndex = url.indexOf(',');
        if (commaIndex == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        if (!url.substring(0, commaIndex).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        return new ByteArrayInputStream(Base64.decode(url.substring(commaIndex + 1), Base64.DEFAULT));
    }
}
