/*
 * Immutable pair of strings; getClass makes the constructor throw NullPointerException if either
 * is null.
 */
package unnamed;

public final class KeyValuePair2 {

    public final String key;

    public final String value;

    public KeyValuePair2(String key, String value) {
        key.getClass();
        value.getClass();
        this.key = key;
        this.value = value;
    }
}
