package unnamed;

import java.util.Iterator;

/**
 * An iterable over another one (Guava's FluentIterable.from): delegate is the iterable wrapped,
 * and iterating this iterates it.
 */
public final class DelegatingIterable implements Iterable {
    public final Iterable delegate;

    public DelegatingIterable(Iterable iterable, Iterable delegate) {
        iterable.getClass();
        this.delegate = delegate;
    }

    @Override
    public Iterator iterator() {
        return delegate.iterator();
    }
}
