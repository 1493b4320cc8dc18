package unnamed;

/**
 * Only holds source; this class adds no methods of its own.
 */
public final class SourceHolder implements SourceProvider {

    public final CardHost source;

    public SourceHolder(CardHost source) {
        this.source = source;
    }

    /** As the source of a CompositeState: the value loaded from it, null before a load. */
    public Object value;
}
