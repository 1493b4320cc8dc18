/*
 * Iterable base whose toString formats elements as "[a, b, c]", and "[]" when empty.
 */
package unnamed;

import java.util.Iterator;

public abstract class ForwardingIterable implements Iterable {
    public final Iterable source;

    public ForwardingIterable(Iterable source) {
        // Rejects a null source with NullPointerException.
        source.getClass();
        this.source = source;
    }

    public ForwardingIterable() {
        this.source = null;
    }

    @Override
    public final String toString() {
        // Without a source, this object's own iterator() supplies the elements.
        Iterator iterator = (this.source != null? this.source : (Iterable)this).iterator();
        StringBuilder builder = new StringBuilder("[");
        boolean first = true;

        while(iterator.hasNext()) {
            if (!first)
                builder.append(", ");

            builder.append(iterator.next());
            first = false;
        }

        builder.append(']');
        return builder.toString();
    }
}
