package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class ContextElement implements CoroutineElement {
    public final ElementKey key;

    public ContextElement(ElementKey key) {
        this.key = key;
    }

    @Override
    public final TreeNodeBuilder plus(TreeNodeBuilder treeNodeBuilder) {
        return DatabaseQueries.plusContext(this, treeNodeBuilder);
    }

    @Override
    public CoroutineElement get(ElementKey key) {
        return DatabaseQueries.getElementOf(this, key);
    }

    @Override
    public final Object fold(Object initial, Function2 function2) {
        return function2.invoke(initial, this);
    }

    @Override
    public TreeNodeBuilder minusKey(ElementKey key) {
        return DatabaseQueries.minusKeyOf(this, key);
    }

    @Override
    public final ElementKey getKey() {
        return this.key;
    }
}
