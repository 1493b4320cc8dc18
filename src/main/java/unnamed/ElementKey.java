package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * The key of a coroutine context element; kind tells apart the keys R8 merged into this class
 * (1: the coroutine name of Room's invalidation tracker refresh).
 */
public final class ElementKey implements CoroutineContext.Key {
    public final int kind;

    public ElementKey(int kind) {
        this.kind = kind;
    }
}
