/*
 * Key names that a Lottie JsonReader matches by index while reading an object.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class KeyNames {
    public static final JsonReader.Options keys = JsonReader.Options.of("nm", "c", "o", "fillEnabled", "r", "hd");
}
