/*
 * Pairs a label, passed in as letter, with the untyped list of items under it.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemGroup {
    public final String label;
    public final ArrayList items;

    public ItemGroup(String letter, ArrayList items) {
        this.items = items;
        this.label = letter;
    }
}
