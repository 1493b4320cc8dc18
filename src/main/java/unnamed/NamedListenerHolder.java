package unnamed;

/**
 * Exposes a name and accepts a listener callback.
 */
public interface NamedListenerHolder {

    String getName();

    void setListener(ListenerCallback listener);
}
