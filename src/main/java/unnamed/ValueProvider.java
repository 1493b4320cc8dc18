/*
 * Contract for a source that supplies an object value, reports its runtime type and a priority,
 * and can be reset.
 */
package unnamed;

public interface ValueProvider {
    Object get();
    Class getType();
    int getPriority();
    void reset();
}
