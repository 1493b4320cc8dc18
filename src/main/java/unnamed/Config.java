package unnamed;

/**
 * The settings one glass pane renders with (see LiquidGlassRenderer2): corner radius, refraction
 * band height and strength, blur, dispersion, tone and tint, and the pane's size. Lengths are in
 * pixels; colours are 0..1.
 */
public final class Config {
    public float cornerRadius;
    public float refractionHeight;
    public float refractionAmount;
    /** 0 keeps the backdrop's contrast; positive values raise it. */
    public float contrast;
    /** 0 keeps the backdrop's brightness; positive values lift it towards white. */
    public float whitePoint;
    /** 1 keeps the backdrop's saturation. */
    public float chromaMultiplier = 1f;
    public float blurRadius;
    /** Colour fringe at the refracting edge, 0 for none. */
    public float chromaticAberration;
    public float tintRed;
    public float tintGreen;
    public float tintBlue;
    public float tintAlpha;
    public float width;
    public float height;
}
