/*
 * Mutable box holding one int that callers can update in place.
 */
package unnamed;

public final class IntHolder {
    public int value;
}
