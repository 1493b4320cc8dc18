package unnamed;

// NoDataMarker.java - A "no data" placeholder value.
public final class NoDataMarker extends ModifierUtils {
    /**
     * Every instance is equal, so hashCode must stay constant to match.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof NoDataMarker;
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
