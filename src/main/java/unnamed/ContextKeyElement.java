package unnamed;

import kotlin.jvm.functions.Function2;

public final class ContextKeyElement implements CoroutineElement, ElementKey {
    public static final ComponentA DEFAULT_KEY = new ComponentA(28);
    public static final ContextKeyElement FIRST_KEY = new ContextKeyElement(1);
    public static final ContextKeyElement SECOND_KEY = new ContextKeyElement(2);
    public final int type;

    public ContextKeyElement(int value) {
        this.type = value;
    }

    @Override
    public final TreeNodeBuilder plus(TreeNodeBuilder treeNodeBuilder) {
        switch (this.type) {
            case 0:
                return DatabaseQueries.plusContext(this, treeNodeBuilder);
            case 1:
                return DatabaseQueries.plusContext(this, treeNodeBuilder);
            default:
                return DatabaseQueries.plusContext(this, treeNodeBuilder);
        }
    }

    @Override
    public final CoroutineElement get(ElementKey key) {
        switch (this.type) {
            case 0:
                return DatabaseQueries.getElementOf(this, key);
            case 1:
                return DatabaseQueries.getElementOf(this, key);
            default:
                return DatabaseQueries.getElementOf(this, key);
        }
    }

    @Override
    public final Object fold(Object initial, Function2 function2) {
        switch (this.type) {
            case 0:
                return function2.invoke(initial, this);
            case 1:
                return function2.invoke(initial, this);
            default:
                return function2.invoke(initial, this);
        }
    }

    @Override
    public final TreeNodeBuilder minusKey(ElementKey key) {
        switch (this.type) {
            case 0:
                return DatabaseQueries.minusKeyOf(this, key);
            case 1:
                return DatabaseQueries.minusKeyOf(this, key);
            default:
                return DatabaseQueries.minusKeyOf(this, key);
        }
    }

    @Override
    public final ElementKey getKey() {
        switch (this.type) {
            case 0:
                return DEFAULT_KEY;
            case 1:
                return FIRST_KEY;
            default:
                return this;
        }
    }
}
