/*
 * Callback receiving an index together with its new boolean enabled state.
 */
package unnamed;

public interface BooleanIndexListener {

    void onStateChanged(int index, boolean enabled);
}
