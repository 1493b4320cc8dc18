/*
 * Immutable target holding a minimum and a maximum heart rate, compared and hashed on both values.
 */
package unnamed;

public final class HeartRateTarget extends AbstractTarget {
    public final double minHeartRate;
    public final double maxHeartRate;

    public HeartRateTarget(double minHeartRate, double maxHeartRate) {
        this.minHeartRate = minHeartRate;
        this.maxHeartRate = maxHeartRate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HeartRateTarget)) {
            return false;
        }
        HeartRateTarget heartRateTarget = (HeartRateTarget) other;
        // Exact double comparison: a NaN bound makes separate instances unequal, though an
        // instance still equals itself through the identity check above.
        return this.minHeartRate == heartRateTarget.minHeartRate && this.maxHeartRate == heartRateTarget.maxHeartRate;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(min) + hash(max), so swapping the two bounds normally changes the
        // hash.
        return Double.hashCode(this.maxHeartRate) + (Double.hashCode(this.minHeartRate) * 31);
    }

    @Override
    public final String toString() {
        return "HeartRateTarget(minHeartRate=" + this.minHeartRate + ", maxHeartRate=" + this.maxHeartRate + ")";
    }
}
