package unnamed;

import java.util.Objects;

/**
 * Checks that a value read from a static field is there: a null one throws NullPointerException
 * naming the field.
 */
public final class Verifier {
    private Verifier() {
    }

    public static void verify(Object value, String name) {
        Objects.requireNonNull(value, name);
    }
}
