/*
 * Single-method interface returning a value as an untyped Object.
 */
package unnamed;

public interface ValueProvider2 {
    Object getValue();
}
