/*
 * Provider subtype that adds a no-argument invoke returning an untyped Object.
 */
package unnamed;

public interface ValueSupplier2 extends Provider {
    Object invoke();
}
