package unnamed;

/**
 * An inner shadow of a glass surface (the backdrop library's InnerShadow): blur radius in dp,
 * offset in dp (x high, y low), color, alpha and scale of the layer it is drawn in.
 */
public final class PainterConfig {
    public final float blurRadius;
    public final long size;
    public final long color;
    public final float alpha;
    public final float scale;

    public PainterConfig(float blurRadius, long size, long color, float alpha, float scale) {
        this.blurRadius = blurRadius;
        this.size = size;
        this.color = color;
        this.alpha = alpha;
        this.scale = scale;
    }
}
