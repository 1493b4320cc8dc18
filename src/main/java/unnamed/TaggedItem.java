/*
 * Mutable holder tying an index and a payload to the ComposeScopeUpdate they came from.
 */
package unnamed;

public final class TaggedItem {
    public final ComposeScopeUpdate source;
    public int index;
    public Object payload;

    public TaggedItem(ComposeScopeUpdate source, int index, Object payload) {
        this.source = source;
        this.index = index;
        this.payload = payload;
    }
}
