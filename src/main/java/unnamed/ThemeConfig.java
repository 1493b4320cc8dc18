package unnamed;

/**
 * Holds a shape and four per-corner settings. The key lists are shared constants built once at
 * class load.
 */
public final class ThemeConfig {
    public static final ImmutableStringList effectKeys;
    public static final ImmutableStringList nameValueKeys;
    public ShapeConfig shape;
    public CornerConfig topLeft;
    public CornerConfig topRight;
    public CornerConfig bottomLeft;
    public CornerConfig bottomRight;

    static {
        effectKeys = ImmutableStringList.of("ef");
        nameValueKeys = ImmutableStringList.of("nm", "v");
    }
}
