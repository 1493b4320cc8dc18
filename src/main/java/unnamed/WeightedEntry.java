package unnamed;

public final class WeightedEntry implements Comparable {
    public final int order;
    public final SavedWidget kind;
    public final double weight;

    public WeightedEntry(int i, SavedWidget savedWidget, double d) {
        this.order = i;
        this.kind = savedWidget;
        this.weight = d;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Ordered by weight alone, so order and kind are ignored and equal weights compare as 0.
        // Double.compare sorts NaN after every number.
        return Double.compare(this.weight, ((WeightedEntry) obj).weight);
    }
}
