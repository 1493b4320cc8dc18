/*
 * Holds two strings; the first must be non-null, the second may be null.
 */
package unnamed;

public final class StringPair2 {
    public final String first;
    public final String second;

    public StringPair2(String first, String second) {
        first.getClass();
        this.first = first;
        this.second = second;
    }
}
