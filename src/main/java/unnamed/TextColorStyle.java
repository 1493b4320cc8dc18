/*
 * Foreground style that wraps a single packed color long. The constructor passes 16 to
 * TextStyleArgumentCheck.a, b returns the raw long, and n always returns null.
 */
package unnamed;

public final class TextColorStyle implements ComposeTextForegroundStyle {
    public final long value;

    public TextColorStyle(long value) {
        this.value = value;
        // 16L is the packed value of an unspecified color
        if (value != 16L) {
        } else {
            // The field is already stored when this runs, and only the value 16 reaches it.
            TextStyleArgumentCheck.a("ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead.");
        }
    }

    @Override
    public long b() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextColorStyle)) {
            return false;
        }
        // Equality goes through PackedColors.c, not a plain == on the two longs.
        if (!PackedColors.c(this.value, ((TextColorStyle) other).value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the raw packed long; keep this consistent with the PackedColors.c comparison in equals.
        return Long.hashCode(this.value);
    }

    @Override
    public ForegroundBrush n() {
        return null;
    }

    @Override
    public float q() {
        // Derived from the packed value on every call rather than stored.
        return PackedColors.d(this.value);
    }

    @Override
    public String toString() {
        // The value is formatted by PackedColors.h, not printed as a raw long.
        return "ColorStyle(value=" + PackedColors.h(this.value) + ')';
    }
}
