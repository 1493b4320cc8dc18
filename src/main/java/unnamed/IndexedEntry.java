/*
 * A BaseEntry holding an immutable integer index set at construction.
 */
package unnamed;

public final class IndexedEntry extends BaseEntry {
    public final int index;

    public IndexedEntry(int index) {
        this.index = index;
    }
}
