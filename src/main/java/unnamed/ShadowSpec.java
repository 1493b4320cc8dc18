package unnamed;

/**
 * A drop shadow of a glass surface (the backdrop library's Shadow): blur radius in dp, offset in
 * dp (x high, y low), color, and the filter and blend mode it is drawn with.
 */
public final class ShadowSpec {
    public final float radius;
    public final long offset;
    public final long color;
    public final ActionHandler2 colorFilter;
    public final int blendMode;
    /** The blur radius, as Compose's Shadow names it. */
    public final float blurRadius;

    public ShadowSpec(float radius, long offset, long color, ActionHandler2 colorFilter, int blendMode) {
        this.radius = radius;
        this.blurRadius = radius;
        this.offset = offset;
        this.color = color;
        this.colorFilter = colorFilter;
        this.blendMode = blendMode;
    }
}
