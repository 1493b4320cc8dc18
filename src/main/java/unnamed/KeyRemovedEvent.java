package unnamed;

/**
 * The event that the item under key left a tracker.
 */
public final class KeyRemovedEvent {
    public final String key;

    public KeyRemovedEvent(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyRemovedEvent && key.equals(((KeyRemovedEvent) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "KeyRemovedEvent(key=" + key + ')';
    }
}
