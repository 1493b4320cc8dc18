package unnamed;

/**
 * A growable array (Compose MutableVector): content holds the items, the first size of them in
 * use.
 */
public final class NodeVector {
    public Object[] content;
    public int size;

    public NodeVector(Object[] content) {
        this.content = content;
    }

    public void add(Object item) {
        if (size == content.length) {
            Object[] grown = java.util.Arrays.copyOf(content, Math.max(1, size * 2));
            content = grown;
        }
        content[size++] = item;
    }
}
