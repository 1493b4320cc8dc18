package unnamed;

/** A repository state that holds a source (SourceHolder) and the value loaded from it, if any. */
public final class CompositeState {
    public SourceHolder holder;
}
