package unnamed;

/**
 * Small arithmetic helpers.
 */
public final class MathOps {
    private MathOps() {
    }

    /** value * multiplier / divisor + addend, e.g. degrees to radians plus an offset. */
    public static double mulDivAdd(double value, double multiplier, double divisor, double addend) {
        return value * multiplier / divisor + addend;
    }
}
