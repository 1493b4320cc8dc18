package unnamed;

public final class TrimmedLabel {
    public final int rank;
    public final boolean enabled;
    public final String label;

    public TrimmedLabel(String label, int rank, boolean enabled) {
        this.rank = rank;
        // A null label becomes empty; any other label loses leading and trailing whitespace.
        this.label = label == null? "" : label.trim();
        this.enabled = enabled;
    }
}
