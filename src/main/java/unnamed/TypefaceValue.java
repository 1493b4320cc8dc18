package unnamed;

import android.graphics.Typeface;

public final class TypefaceValue implements ValueState {
    public final Object value;
    public final boolean hasValue;

    /**
     * hasValue is always true, even when the typeface passed is null.
     */
    public TypefaceValue(Typeface value) {
        this.value = value;
        this.hasValue = true;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
