/*
 * Wraps an int of packed keyboard modifier bits as a value object. Equality, hashing and the text
 * form all depend only on packedValue, so two instances with the same bits are interchangeable.
 */
package unnamed;

/**
 * Holds keyboard modifier state as a packed int.
 */
public final class PointerKeyboardModifiers {
    public final int packedValue;

    public PointerKeyboardModifiers(int packedValue) {
        this.packedValue = packedValue;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof PointerKeyboardModifiers)) {
            return false;
        }
        return packedValue == ((PointerKeyboardModifiers) other).packedValue;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(packedValue);
    }

    @Override
    public final String toString() {
        return "PointerKeyboardModifiers(packedValue=" + packedValue + ')';
    }
}
