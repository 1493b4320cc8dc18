/*
 * A Compose `State` holding a fixed `Typeface`: `getValue` returns the constructor's value and
 * `hasValue` is always true.
 */
package unnamed;

import android.graphics.Typeface;
import androidx.compose.runtime.State;

public final class TypefaceValue implements State {
    public final Object value;
    public final boolean hasValue;

    public TypefaceValue(Typeface value) {
        this.value = value;
        this.hasValue = true;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
