package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The composer of a composition (Compose's ComposerImpl) as a slot-table lookup sees it:
 * slotTable holds the composition's groups, owner is what the composition belongs to, and
 * groupKeys the keys of the groups the composer is in now, outermost first.
 */
public final class ComposerState {
    public final GroupTable slotTable;
    public final Object owner;
    public final ArrayList groupKeys = new ArrayList();

    public ComposerState(GroupTable slotTable, Object owner) {
        this.slotTable = slotTable;
        this.owner = owner;
    }

    /** The keys of the groups the composer is in now, innermost first. */
    public List currentEntries() {
        ArrayList entries = new ArrayList(groupKeys);
        java.util.Collections.reverse(entries);
        return entries;
    }
}
