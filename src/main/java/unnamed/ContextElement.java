/*
 * Base for a coroutine context element tied to one key given at construction. plus, get and
 * minusKey use the standard single-element behavior. getKey returns the stored key, so a lookup by
 * that key finds this element.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public abstract class ContextElement implements CoroutineContext.Element {
    public final CoroutineContext.Key key;

    public ContextElement(CoroutineContext.Key key) {
        this.key = key;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext treeNodeBuilder) {
        return CoroutineContext.Element.DefaultImpls.plus(this, treeNodeBuilder);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    /**
     * A lone element folds as a one-item context: the operation runs once, with the initial value
     * and this element.
     */
    @Override
    public final Object fold(Object initial, Function2 function2) {
        return function2.invoke(initial, this);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public final CoroutineContext.Key getKey() {
        return this.key;
    }
}
