/*
 * A coroutine context element that can act as its own key, with its kind chosen by an int. Every
 * operation except getKey behaves the same for every type and uses the standard single-element
 * behavior. getKey maps type 0 to the shared DEFAULT_KEY and type 1 to FIRST_KEY, and returns the
 * instance itself for any other type. As a result all type-1 elements share one key, while each
 * instance of type 2 or higher is its own key.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class ContextKeyElement implements CoroutineContext.Element, CoroutineContext.Key {
    /**
     * Key returned by every element of type 0.
     */
    public static final ComponentA DEFAULT_KEY = new ComponentA(28);
    /**
     * Element of type 1; its getKey returns this same object, so it is both the element and the
     * key for that type.
     */
    public static final ContextKeyElement FIRST_KEY = new ContextKeyElement(1);
    /**
     * Element of type 2, which like any type above 1 serves as its own key.
     */
    public static final ContextKeyElement SECOND_KEY = new ContextKeyElement(2);
    public final int type;

    public ContextKeyElement(int value) {
        this.type = value;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext treeNodeBuilder) {
        // All three branches act the same way; the type only changes the result of getKey.
        switch (this.type) {
            case 0:
                return CoroutineContext.Element.DefaultImpls.plus(this, treeNodeBuilder);
            case 1:
                return CoroutineContext.Element.DefaultImpls.plus(this, treeNodeBuilder);
            default:
                return CoroutineContext.Element.DefaultImpls.plus(this, treeNodeBuilder);
        }
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        switch (this.type) {
            case 0:
                return CoroutineContext.Element.DefaultImpls.get(this, key);
            case 1:
                return CoroutineContext.Element.DefaultImpls.get(this, key);
            default:
                return CoroutineContext.Element.DefaultImpls.get(this, key);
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
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        switch (this.type) {
            case 0:
                return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
            case 1:
                return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
            default:
                return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
        }
    }

    @Override
    public final CoroutineContext.Key getKey() {
        // A type-1 element returns FIRST_KEY even when it is not FIRST_KEY itself, so adding
        // another type-1 element to a context replaces the one already there.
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
