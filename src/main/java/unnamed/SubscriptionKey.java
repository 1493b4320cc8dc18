package unnamed;

/**
 * A subscriber of a snapshot flow (Compose's SendChannel of Unit there): told, with no value, that
 * a state object it read in its last run has changed.
 */
public interface SubscriptionKey {
    void notifyChanged();
}
