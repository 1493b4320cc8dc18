/*
 * Callbacks fired when a screen lifecycle is added or removed.
 */
package unnamed;

public interface ItemListener {
    void onAdded(ScreenLifecycle lifecycle);
    void onRemoved(ScreenLifecycle lifecycle);
}
