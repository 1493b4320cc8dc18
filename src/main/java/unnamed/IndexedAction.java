/*
 * Immutable pairing of an integer index with a two-argument function, both set once at
 * construction.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class IndexedAction {
    public final int index;
    public final Function2 action;

    public IndexedAction(int index, Function2 action) {
        this.index = index;
        this.action = action;
    }
}
