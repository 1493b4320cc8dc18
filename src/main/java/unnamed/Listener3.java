/*
 * Callback that receives numbered events with a payload, plus a separate finish signal.
 */
package unnamed;

public interface Listener3 {
    void onEvent(int i, Object obj);

    void onFinished();
}
