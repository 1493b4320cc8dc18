/*
 * Holds a corner size as a percentage of a resolved dimension: the constructor passes values
 * outside 0 to 100 to ArgumentChecks.fail, and calculate scales the resolved value by that
 * fraction. Equality and hashing use the percent alone.
 */
package unnamed;

public final class CornerSize implements CornerSizeProvider {
    public final float percent;

    public CornerSize(float f) {
        this.percent = f;
        if (f < 0.0f || f > 100.0f) {
            ArgumentChecks.fail("The percent should be in the range of [0, 100]");
        }
    }

    @Override // unnamed.CornerSizeProvider
    public final float calculate(long value, Request3 request) {
        float resolved = ColorValue.resolve(value);
        // For example, a percent of 25 with a resolved value of 80 gives 0.25 × 80 = 20.
        return (this.percent / 100) * resolved;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof CornerSize) && Float.compare(this.percent, ((CornerSize) obj).percent) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.percent);
    }

    public final String toString() {
        return "CornerSize(size = " + this.percent + "%)";
    }
}
