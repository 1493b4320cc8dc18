package unnamed;

/**
 * Starting values of a graphics layer's properties: INITIAL is the unspecified offset and size
 * (all NaN float bits), used for the pivot and the size until they are set.
 */
public final class LayerDefaults {
    private LayerDefaults() {}

    public static final long INITIAL = 9205357640488583168L;
}
