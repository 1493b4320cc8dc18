/*
 * Prepared Moshi name set: selectName matches "nm", "hd" and "it" as 0, 1 and 2.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class SupportedTagsHolder {
    public static final JsonReader.Options SUPPORTED_TAGS = JsonReader.Options.of(
        "nm",
        "hd",
        "it"
    );
}
