/*
 * Mutable box for a long; the no-argument constructor leaves the value at 0.
 */
package unnamed;

public final class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }

    public LongHolder() {
    }
}
