package unnamed;

public final class WeightedEntry implements Comparable {
    public final int hostIndex;
    public final SavedWidget widget;
    public final double score;

    public WeightedEntry(int hostIndex, SavedWidget savedWidget, double score) {
        this.hostIndex = hostIndex;
        this.widget = savedWidget;
        this.score = score;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        // Ordered by score alone, so hostIndex and widget are ignored and equal scores compare as
        // 0. Double.compare sorts NaN after every number.
        return Double.compare(this.score, ((WeightedEntry) other).score);
    }
}
