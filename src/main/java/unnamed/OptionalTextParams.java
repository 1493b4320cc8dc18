package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptionalTextParams {

    public OptionalTextParams() {
        // Mask 7 is binary 111, so all three arguments become null.
        this(null, null, null, 7, null);
    }

    public OptionalTextParams(String first, String second, String third) {
    }

    // Each set bit of the mask replaces the matching argument with null.
    public OptionalTextParams(String first, String second, String third, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : first, (mask & 2) != 0 ? null : second, (mask & 4) != 0 ? null : third);
    }
}
