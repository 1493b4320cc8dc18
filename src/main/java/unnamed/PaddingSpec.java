package unnamed;

/**
 * Plain mutable holder. Until assigned, mode is 0 and both scales are 0.0.
 */
public final class PaddingSpec {
    public int mode;
    public float scaleX;
    public float scaleY;
}
