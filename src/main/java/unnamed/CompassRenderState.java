package unnamed;

/**
 * Throttle for the compass widgets: holds the newest heading that has not been drawn yet
 * (pendingValue), the one drawn last (lastValue) and when it was drawn. ScreenSensorController
 * asks remainingDelay when to run its draw task, which draws at most once per MIN_INTERVAL_MS.
 */
public final class CompassRenderState {
    /** Shortest time between two redraws of the compass widgets, in ms. */
    public static final long MIN_INTERVAL_MS = 250L;

    public Integer lastValue;
    public Integer pendingValue;
    public long lastUpdateTime;

    /**
     * Returns 0 when the pending heading may be drawn now, the ms to wait when the last redraw is
     * too recent, and -1 when there is nothing new to draw.
     */
    public long remainingDelay(long now) {
        if (pendingValue == null || pendingValue.equals(lastValue)) {
            return -1L;
        }
        if (lastValue == null) {
            return 0L;
        }
        return Math.max(0L, lastUpdateTime + MIN_INTERVAL_MS - now);
    }
}
