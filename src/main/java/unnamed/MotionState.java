package unnamed;

/**
 * The launcher's page motion as WidgetPlacementTracker.onPageChanged saw it last: where the page
 * was and when, its velocity (px per ms), and the snap model (remaining-distance ratio, snap
 * target, settle time constant) that predictMotion extrapolates.
 */
public final class MotionState {
    /** Scroll x of the page change. */
    public final int start;
    /** Uptime ms of the page change. */
    public final long time;
    /** Velocity at the change, px per ms. */
    public final float amplitude;
    public final float magnitude;
    /** Whether a previous page was known, so the velocity means something. */
    public final boolean active;
    public final boolean carrying;
    public final int pageWidth;
    public final int resetCount;
    /** Fraction of the distance to target still left, -1 when no snap is modelled. */
    public final float ratio;
    public final float target;
    public final float timeConstant;

    public MotionState(int start, long time, float amplitude, float magnitude, boolean active,
                       boolean carrying, int pageWidth, int resetCount, float ratio, float target,
                       float timeConstant) {
        this.start = start;
        this.time = time;
        this.amplitude = amplitude;
        this.magnitude = magnitude;
        this.active = active;
        this.carrying = carrying;
        this.pageWidth = pageWidth;
        this.resetCount = resetCount;
        this.ratio = ratio;
        this.target = target;
        this.timeConstant = timeConstant;
    }
}
