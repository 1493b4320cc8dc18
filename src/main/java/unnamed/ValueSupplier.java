/*
 * Contract for a source that returns a Long value and can be reset.
 */
package unnamed;

public interface ValueSupplier {
    void reset();

    Long fetchValue();
}
