/*
 * A read-only key set that reads from both a compact map and a separate key list. Membership is
 * answered by the map, so a key whose lookup yields null reads as absent. Size comes from the
 * map's count, while iteration, array copies and asList all go through the list.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableKeySet extends ImmutableSetBase {
    public final transient ImmutableKeyList list;
    public final transient CompactImmutableMap map;

    public ImmutableKeySet(CompactImmutableMap map, ImmutableKeyList list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public final int copyIntoArray(Object[] dest) {
        return this.list.copyIntoArray(dest);
    }

    @Override
    public final ImmutableListBase asList() {
        return this.list;
    }

    @Override
    public final boolean contains(Object element) {
        if (this.map.get(element) == null) {
            return false;
        }
        return true;
    }

    @Override
    public final Iterator iterator() {
        ImmutableListBase keyList = this.list;
        return keyList.listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.count;
    }
}
