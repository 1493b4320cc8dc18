package unnamed;

/**
 * A brush (Compose Brush): applyTo sets up a paint to draw an area of the given size with it,
 * at the given alpha. R8 merged static helpers of other libraries into the same class.
 */
public abstract class PreferenceReader {
    public abstract void applyTo(long size, BrushHolder paint, float alpha);
}
