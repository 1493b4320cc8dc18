/*
 * A modifier node that carries a NodeSource and reports the shared static CONSTANT object as its
 * key.
 */
package unnamed;

public final class ConstantHolder extends ModifierNodeBase implements KeyedNode {
    public static final NodeKey CONSTANT = new NodeKey(11);
    public final NodeSource source;

    public ConstantHolder(NodeSource size) {
        this.source = size;
    }

    /**
     * Every instance returns the same CONSTANT object, so all ConstantHolder nodes share one key.
     */
    @Override
    public final Object getNodeKey() {
        return CONSTANT;
    }
}
