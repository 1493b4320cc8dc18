package unnamed;

import java.util.Iterator;

/**
 * The elements of backingIterator passed through function, read lazily (Guava's
 * TransformedIterator as Iterators.transform builds it, obfuscated); remove removes from the
 * backing iterator.
 */
public final class TransformedIterator implements Iterator {
    public final Iterator backingIterator;
    public final EventRouter function;

    public TransformedIterator(Iterator backingIterator, EventRouter function) {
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
