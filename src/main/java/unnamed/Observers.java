package unnamed;

/**
 * The observers of derived-state calculations on one thread (Compose's derivedStateObservers
 * vector): the first count entries of listeners are {@link Listener}s told when a calculation
 * starts and ends.
 */
public final class Observers {
    public Object[] listeners = new Object[0];
    public int count;
}
