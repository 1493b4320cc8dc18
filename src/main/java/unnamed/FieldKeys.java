/*
 * Precompiled Lottie JsonReader key set, so a parser can match these four field names by index 0
 * to 3.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class FieldKeys {
    public static final JsonReader.Options KEYS = JsonReader.Options.of("nm", "ind", "ks", "hd");
}
