package unnamed;

import java.util.Objects;

public final class NonNullWrapper extends SafeIdProvider {
    public NonNullWrapper(IdentifiedRecord obj) {
        // A null source throws NullPointerException before the superclass constructor runs.
        super(Objects.requireNonNull(obj));
    }
}
