package unnamed;

/**
 * One app's row in ScreenTimeProgressWidgetR's top-apps list: its label and its foreground time
 * in milliseconds since the last reset.
 */
public final class AppUsage {
    public final String name;
    public final long usageTime;

    public AppUsage(String name, long usageTime) {
        this.name = name;
        this.usageTime = usageTime;
    }
}
