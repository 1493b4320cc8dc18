package unnamed;

/** An inset of a side of a decorated row, in pixels; it may change until the row is placed. */
public final class InsetValue {
    public int value;

    public InsetValue(int value) {
        this.value = value;
    }
}
