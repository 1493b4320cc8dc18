/*
 * Holds a key with its old and new values so a duplicate-key error can be built later.
 */
package unnamed;

public final class ConflictingEntries {
    public final Object newValue;
    public final Object oldValue;
    public final Object key;

    public ConflictingEntries(Object key, Object oldValue, Object newValue) {
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the exception without throwing it; key a with values 1 and 2 gives "Multiple entries
     * with same key: a=1 and a=2".
     */
    public final IllegalArgumentException buildConflictException() {
        Object key = this.key;
        return new IllegalArgumentException("Multiple entries with same key: " + key + "=" + this.oldValue + " and " + key + "=" + this.newValue);
    }
}
