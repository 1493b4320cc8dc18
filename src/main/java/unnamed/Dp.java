/*
 * Wraps a float with equality, hashing and ordering by value, and formats it with a unit suffix.
 */
package unnamed;

public final class Dp implements Comparable {

    public final float value;

    public Dp(float value) {
        this.value = value;
    }

    public final boolean equals(Object obj) {
         // Float.compare counts NaN equal to NaN and 0.0 unequal to -0.0, which keeps equals
         // consistent with Float.hashCode.
         return obj instanceof Dp && Float.compare(this.value, ((Dp) obj).value) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.value);
    }

    public final String toString() {
        return toDisplayString(this.value);
    }

    public static String toDisplayString(float dp) {
        // NaN prints a fixed label instead of a number; 4.0f prints "4.0.dp".
        if (Float.isNaN(dp)) {
            return "Dp.Unspecified";
        }

        return dp + ".dp";
    }

    @Override  // java.lang.Comparable
    public final int compareTo(Object object) {
        Dp other = (Dp) object;
        float value = this.value;
        float otherValue = other.value;

        // A NaN on either side compares as 0, so a NaN never orders before or after another Dp.
        return (Float.isNaN(value) || Float.isNaN(otherValue)) ? 0 : Float.compare(value, otherValue);
    }

    public static final boolean isEqual(float first, float second) {
        return Float.compare(first, second) == 0;
    }
}
