package unnamed;

import com.google.common.base.Predicate;

import java.util.Iterator;

public final class FilteredIterable extends ForwardingIterable {
    public final int kind;
    public final Object function;
    public final Iterable source2;

    public FilteredIterable(Iterable source, Object function, int kind) {
        this.kind = kind;
        this.source2 = source;
        this.function = function;
    }

    @Override
    public final Iterator iterator() {
        // Kind 0 treats function as an it3 and wraps it in FilteringIterator. Any other kind treats it as an
        // EventRouter for TransformedIterator. A mismatched function throws ClassCastException.
        switch (this.kind) {
            case 0: {
                Iterator iterator = this.source2.iterator();
                Predicate predicate = (Predicate) this.function;
                // Fails fast with NullPointerException on a null iterator.
                iterator.getClass();
                return new FilteringIterator(iterator, predicate);
            }
            default: {
                Iterator iterator = this.source2.iterator();
                EventRouter router = (EventRouter) this.function;
                return new TransformedIterator(iterator, router);
            }
        }
    }
}
