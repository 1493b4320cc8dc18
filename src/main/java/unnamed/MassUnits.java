package unnamed;

public final class MassUnits {
    /**
     * No range check here. Negative or NaN values go straight to hq2.
     */
    public static hq2 ofGrams(double value) {
        return new hq2(value, gq2.GRAMS);
    }

    public static hq2 ofKilograms(double value) {
        return new hq2(value, gq2.KILOGRAMS);
    }
}
