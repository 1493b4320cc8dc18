package unnamed;

public final class HeartRateTarget extends AbstractTarget {
    public final double minHeartRate;
    public final double maxHeartRate;

    public HeartRateTarget(double d, double d2) {
        this.minHeartRate = d;
        this.maxHeartRate = d2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeartRateTarget)) {
            return false;
        }
        HeartRateTarget heartRateTarget = (HeartRateTarget) obj;
        double d = heartRateTarget.minHeartRate;
        // Compares with ==, so an instance with a NaN bound is unequal even to a copy of itself.
        return this.minHeartRate == d && this.maxHeartRate == heartRateTarget.maxHeartRate;
    }

    @Override
    public final int hashCode() {
        // Min is weighted by 31, so swapped bounds usually hash differently.
        return Double.hashCode(this.maxHeartRate) + (Double.hashCode(this.minHeartRate) * 31);
    }

    @Override
    public final String toString() {
        return "HeartRateTarget(minHeartRate=" + this.minHeartRate + ", maxHeartRate=" + this.maxHeartRate + ")";
    }
}
