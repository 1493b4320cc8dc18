/*
 * Immutable pair of a string label and an integer index.
 */
package unnamed;

public final class LabelIndexPair {
    public final String label;
    public final int index;

    public LabelIndexPair(String label, int index) {
        this.label = label;
        this.index = index;
    }
}
