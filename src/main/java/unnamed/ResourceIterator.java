package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the resources of a {@link RuntimeHolder}, each handed through the dispatcher
 * before it is returned ({@link ResourceIterable}).
 */
public final class ResourceIterator implements Iterator {
    public final RuntimeHolder source;
    public final ActionRegistry dispatcher;

    public ResourceIterator(RuntimeHolder source, ActionRegistry dispatcher) {
        this.source = source;
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
