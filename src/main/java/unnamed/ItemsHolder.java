/*
 * Holds one list reference, fixed at construction; its contents remain mutable.
 */
package unnamed;

import java.util.List;

public final class ItemsHolder {
    public final List items;

    public ItemsHolder(List items) {
        this.items = items;
    }
}
