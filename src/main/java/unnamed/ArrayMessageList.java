package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

/**
 * An array-backed repeated field (protobuf's ProtobufArrayList): changes are refused once it is
 * made immutable; EMPTY is the shared immutable empty list that fields start as.
 */
public final class ArrayMessageList extends AbstractList implements MessageList, RandomAccess {
    public static final ArrayMessageList EMPTY = new ArrayMessageList();

    static {
        EMPTY.makeImmutable();
    }

    public final ArrayList elements = new ArrayList();
    public boolean modifiable = true;

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    @Override
    public void makeImmutable() {
        modifiable = false;
    }

    private void ensureModifiable() {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, Object element) {
        ensureModifiable();
        elements.add(index, element);
        modCount++;
    }

    @Override
    public Object set(int index, Object element) {
        ensureModifiable();
        return elements.set(index, element);
    }

    @Override
    public Object remove(int index) {
        ensureModifiable();
        modCount++;
        return elements.remove(index);
    }
}
