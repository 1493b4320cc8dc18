/*
 * Pairs a Publisher with a Listener and registers the listener in the constructor.
 */
package unnamed;

public final class ListenerRegistration {
    public final Publisher registry;
    public Listener listener;

    public ListenerRegistration(Publisher registry, Listener listener) {
        this.registry = registry;
        this.listener = listener;
        registry.addListener(listener);
    }
}
