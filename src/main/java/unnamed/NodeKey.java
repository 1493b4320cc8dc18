package unnamed;

/**
 * A key object; kind tells apart the keys R8 merged into this class.
 */
public final class NodeKey {
    public final int kind;

    public NodeKey(int kind) {
        this.kind = kind;
    }
}
