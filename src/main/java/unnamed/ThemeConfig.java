/*
 * Holds a Lottie color value and four corner float values. It also builds two JSON key option sets
 * once: one matching "ef" and one matching "nm" and "v", which a reader can use to pick out fields
 * by index.
 */
package unnamed;

import com.airbnb.lottie.model.animatable.AnimatableColorValue;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.parser.moshi.JsonReader;

public final class ThemeConfig {
    public static final JsonReader.Options effectKeys;
    public static final JsonReader.Options nameValueKeys;
    public AnimatableColorValue shape;
    public AnimatableFloatValue topLeft;
    public AnimatableFloatValue topRight;
    public AnimatableFloatValue bottomLeft;
    public AnimatableFloatValue bottomRight;

    static {
        effectKeys = JsonReader.Options.of("ef");
        nameValueKeys = JsonReader.Options.of("nm", "v");
    }
}
