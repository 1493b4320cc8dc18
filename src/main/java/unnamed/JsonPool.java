/*
 * Reads the JSON pool size once, when the class loads, from the
 * kotlinx.serialization.json.pool.size system property. It falls back to 1 << 21 (2,097,152) when
 * the property is absent or not an integer, or when reading it throws.
 */
package unnamed;

import kotlin.Result;
import kotlin.text.StringsKt;

public abstract class JsonPool {
    public static final int POOL_SIZE;

    static {
        // Holds either the parsed size or a failure marker.
        Object parsedSize;
        try {
            String property = System.getProperty("kotlinx.serialization.json.pool.size");
            parsedSize = StringsKt.toIntOrNull(property);
        } catch (Throwable error) {
            parsedSize = new Result.Failure(error);
        }
        int defaultSize = 1 << 21;
        Integer num = (Integer) (parsedSize instanceof Result.Failure ? null : parsedSize);
        POOL_SIZE = num != null ? num.intValue() : defaultSize;
    }
}
