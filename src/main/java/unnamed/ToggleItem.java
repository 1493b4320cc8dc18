/*
 * A coroutine context element under the given key, with a mutable checked flag and a shared static
 * ComponentA built with 3.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ToggleItem extends ContextElement {
    public boolean checked;
    public static final ComponentA defaultSpec;

    static {
        defaultSpec = new ComponentA(3);
    }

    public ToggleItem(CoroutineContext.Key elementKey) {
        super(elementKey);
    }
}
