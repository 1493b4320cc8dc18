package unnamed;

import android.content.res.TypedArray;

/**
 * Reads style attributes into a StyleBuilder (target); kind tells which style it reads. The base
 * reads the foreground colour (index 2) and the background colour (index 12) where the attributes
 * hold them, and returns the reader itself (getSelf) for chaining.
 */
public abstract class StyleBase {
    public final int kind;
    public final Object target = new StyleBuilder();

    public StyleBase(int kind) {
        this.kind = kind;
    }

    public abstract StyleBase getSelf();

    public StyleBase readAttributes(TypedArray typedArray) {
        StyleBuilder builder = (StyleBuilder) target;
        if (typedArray.hasValue(2)) {
            builder.foregroundColor = typedArray.getColor(2, builder.foregroundColor);
        }
        if (typedArray.hasValue(12)) {
            builder.backgroundColor = typedArray.getColor(12, builder.backgroundColor);
        }
        return getSelf();
    }
}
