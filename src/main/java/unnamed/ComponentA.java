package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * One class standing for several small shared objects, told apart by kind; among them the key of
 * a coroutine context element (ContextKeyElement.DEFAULT_KEY).
 */
public final class ComponentA implements CoroutineContext.Key {
    /**
     * The shared default object.
     */
    public static final ComponentA DEFAULT = new ComponentA(0);

    public final int kind;

    public ComponentA(int kind) {
        this.kind = kind;
    }
}
