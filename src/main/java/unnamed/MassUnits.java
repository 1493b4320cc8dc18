package unnamed;

public final class MassUnits {
    /**
     * No range check here. Negative or NaN values go straight to Length2.
     */
    public static Length2 ofGrams(double value) {
        return new Length2(value, LengthUnit.GRAMS);
    }

    public static Length2 ofKilograms(double value) {
        return new Length2(value, LengthUnit.KILOGRAMS);
    }
}
