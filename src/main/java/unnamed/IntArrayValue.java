package unnamed;

/** An int array built by an {@link IntArrayBuilder}. */
public final class IntArrayValue {
    public final int[] values;

    public IntArrayValue(int[] values) {
        this.values = values;
    }
}
