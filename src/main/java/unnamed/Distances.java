package unnamed;

public final class Distances {

    /**
     * Wraps the raw number as meters with no range check, so negative or NaN values pass through.
     */
    public static Distance ofMeters(double d) {
        return new Distance(d, DistanceUnit.METERS);
    }
}
