package unnamed;

public abstract class BatteryChargeTracker {
    public static final String TAG;

    static {
        String taggedName;

        // Built once when the class loads; every use shares this tag.
        taggedName = BatteryLevel.makeTag("BatteryChrgTracker");
        TAG = taggedName;
    }
}
