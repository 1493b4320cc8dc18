/*
 * Mutable pair of two strings, a key and a value, with no behavior.
 */
package unnamed;

public final class TextPair {
    public String key;
    public String value;
}
