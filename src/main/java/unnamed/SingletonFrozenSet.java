package unnamed;

import java.util.Iterator;

/** An immutable set of one non-null element (Guava's SingletonImmutableSet). */
public final class SingletonFrozenSet extends FrozenSet {
    public final transient Object element;

    public SingletonFrozenSet(Object element) {
        element.getClass();
        this.element = element;
    }

    @Override
    public boolean contains(Object object) {
        return element.equals(object);
    }

    @Override
    public Iterator iterator() {
        return asList().iterator();
    }

    @Override
    public ImmutableListBase asList() {
        return ImmutableListBase.construct(1, new Object[]{element});
    }

    @Override
    public int size() {
        return 1;
    }
}
