/*
 * Placeholder value in which every instance equals every other, so the constant hash code 0 stays
 * consistent with equals.
 */
package unnamed;

// NoDataMarker.java - A "no data" placeholder value.
public final class NoDataMarker extends ModifierUtils {
    @Override
    public final boolean equals(Object other) {
        return other instanceof NoDataMarker;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "NoData";
    }
}
