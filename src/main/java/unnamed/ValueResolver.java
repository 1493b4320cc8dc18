/*
 * Declares a two-way conversion: resolve maps a value within a SaverScope, and convertBack maps it
 * back.
 */
package unnamed;

import androidx.compose.runtime.saveable.SaverScope;

public interface ValueResolver {
    public Object resolve(SaverScope context, Object value);

    public Object convertBack(Object value);
}
