package unnamed;

import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * The elements of unfiltered that retainIfTrue accepts, read lazily (the iterator of Guava's
 * Iterators.filter, obfuscated).
 */
public final class FilteringIterator extends AbstractIterator {
    public final Iterator unfiltered;
    public final Predicate retainIfTrue;

    public FilteringIterator(Iterator unfiltered, Predicate retainIfTrue) {
        this.unfiltered = unfiltered;
        this.retainIfTrue = retainIfTrue;
    }

    @Override
    protected Object computeNext() {
        while (unfiltered.hasNext()) {
            Object element = unfiltered.next();
            if (retainIfTrue.apply(element)) {
                return element;
            }
        }
        return endOfData();
    }
}
