/*
 * Mutable pair of two strings, a key and a value, with no behavior.
 */
package unnamed;

public final class KeyValuePair {

    public String key;
    public String value;
}
