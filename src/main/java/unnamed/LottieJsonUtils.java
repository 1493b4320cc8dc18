package unnamed;

import android.graphics.Color;

/**
 * Lottie's JSON value helpers (its JsonUtils, obfuscated).
 */
public final class LottieJsonUtils {
    private LottieJsonUtils() {
    }

    /** An opaque colour from an array of red, green and blue from 0 to 1; extra entries are skipped. */
    public static int a(LottieJsonReader reader) {
        reader.b();
        int red = (int) (reader.P() * 255.0);
        int green = (int) (reader.P() * 255.0);
        int blue = (int) (reader.P() * 255.0);
        while (reader.J()) {
            reader.y0();
        }
        reader.u();
        return Color.argb(255, red, green, blue);
    }
}
