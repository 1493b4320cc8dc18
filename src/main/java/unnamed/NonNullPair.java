/*
 * Accepts two strings but keeps neither, so instances carry no state.
 */
package unnamed;

public final class NonNullPair {

    public NonNullPair(String first, String second) {
    }
}
