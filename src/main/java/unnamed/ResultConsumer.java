/*
 * Callback that receives a result object together with the AccessibilityKey it belongs to.
 */
package unnamed;

public interface ResultConsumer {
    void onResult(AccessibilityKey key, Object result);
}
