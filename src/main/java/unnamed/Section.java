/*
 * A titled group that collects `ColorPreset` entries in insertion order in a list that can be
 * changed.
 */
package unnamed;

import java.util.ArrayList;

public final class Section {
    public final ArrayList items;
    public final String title;

    public Section(String title) {
        this.title = title;
        this.items = new ArrayList();
    }

    public final void add(ColorPreset item) {
        items.add(item);
    }
}
