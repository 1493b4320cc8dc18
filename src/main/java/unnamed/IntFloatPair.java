/*
 * Immutable pair of an int and a float, fixed at construction.
 */
package unnamed;

public final class IntFloatPair {

    public final int first;
    public final float second;

    public IntFloatPair(int first, float second) {
        this.first = first;
        this.second = second;
    }
}
