package unnamed;

/**
 * Immutable pair; the label is not checked and may be null.
 */
public final class IdLabelPair {
    public final int id;
    public final String label;

    public IdLabelPair(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
