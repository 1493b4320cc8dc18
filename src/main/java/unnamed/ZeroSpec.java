package unnamed;

/** A draw spec that starts at a given value, 0 unless told ({@link ConstantsHolder}). */
public final class ZeroSpec {
    public final int value;

    public ZeroSpec() {
        this(0);
    }

    public ZeroSpec(int value) {
        this.value = value;
    }
}
