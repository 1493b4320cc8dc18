package unnamed;

public abstract class UnfinishedWorkConstants {
    /**
     * Interval of 3,600,000 ms, which is one hour.
     */
    public static final String TAG = BatteryLevel.makeTag("UnfinishedWorkListener");
    public static final long INTERVAL_MILLIS = 3600000;
}
