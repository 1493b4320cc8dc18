package unnamed;

/** The size of a rounded corner, fixed in dp (Compose's DpCornerSize). */
public final class FixedCornerSize {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    /** The corner's radius in pixels at density (pixels per dp). */
    public float toPx(float density) {
        return size * density;
    }
}
