package unnamed;

/**
 * Adds nothing to BaseStateIterator and passes the source and entries through.
 */
public final class StateIterator extends BaseStateIterator {
    public StateIterator(StateSource source, StateEntry[] entries) {
        super(source, entries);
    }
}
