package unnamed;

/** Bounds of a power sample: Health Connect accepts at most 100000 watts. */
public final class PowerLimits {
    public static final PowerLevel MAXIMUM = PowerFactory.ofWatts(100000.0);
}
