package unnamed;

/**
 * One app's row in ScreenTimeProgressWidget's top-apps list: its label and its foreground time
 * in milliseconds since the last reset.
 */
public final class AppUsageEntry {
    public final String label;
    public final long durationMillis;

    public AppUsageEntry(String label, long durationMillis) {
        this.label = label;
        this.durationMillis = durationMillis;
    }
}
