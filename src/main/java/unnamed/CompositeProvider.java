package unnamed;

/**
 * The repository that a SourceLoadSuspendFunction loads into: state is its current state (a
 * CompositeState while a source is attached).
 */
public final class CompositeProvider {
    public Object state;
}
