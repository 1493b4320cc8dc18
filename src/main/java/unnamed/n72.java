package unnamed;

import java.util.Iterator;

/**
 * The elements of backingIterator passed through function, read lazily (Guava's
 * TransformedIterator as Iterators.transform builds it, obfuscated); remove removes from the
 * backing iterator.
 */
public final class n72 implements Iterator {
    public final Iterator backingIterator;
    public final EventRouter function;

    public n72(Iterator backingIterator, EventRouter function) {
        backingIterator.getClass();
        this.backingIterator = backingIterator;
        this.function = function;
    }

    @Override
    public boolean hasNext() {
        return backingIterator.hasNext();
    }

    @Override
    public Object next() {
        return function.apply(backingIterator.next());
    }

    @Override
    public void remove() {
        backingIterator.remove();
    }
}
