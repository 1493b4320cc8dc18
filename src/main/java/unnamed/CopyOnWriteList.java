/*
 * Mutable list that starts out pointing at Kotlin's shared immutable EmptyList and switches to its
 * own ArrayList on the first add, removeAt or set. Reads go straight to whichever list is current.
 * Each mutator first checks by identity whether the list is still the shared empty one and, if so,
 * replaces it before changing anything.
 */
package unnamed;

import kotlin.collections.AbstractMutableList;

import kotlin.collections.EmptyList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

public final class CopyOnWriteList extends AbstractMutableList implements RandomAccess, Serializable {
    public final EmptyList EMPTY;
    public List list;

    public CopyOnWriteList() {
        super();
        this.EMPTY = EmptyList.INSTANCE;
        this.list = this.EMPTY;
    }

    @Override
    public final int getSize() {
        return this.list.size();
    }

    @Override
    public final void add(int index, Object element) {
        if(this.list == this.EMPTY) {
            // EmptyList cannot be changed, so the swap must come before the add; the new ArrayList
            // starts empty.
            this.list = new ArrayList(this.EMPTY);
        }
        this.list.add(index, element);
    }

    @Override
    public final Object removeAt(int index) {
        if(this.list == this.EMPTY) {
            // On a list that is still empty this copy is made and remove then throws ArrayList's
            // index error.
            this.list = new ArrayList(this.EMPTY);
        }
        return this.list.remove(index);
    }

    @Override
    public final Object get(int index) {
        // get never allocates, and on the shared empty list any index throws.
        return this.list.get(index);
    }

    @Override
    public final Object set(int index, Object element) {
        if(this.list == this.EMPTY) {
            this.list = new ArrayList(this.EMPTY);
        }
        return this.list.set(index, element);
    }
}
