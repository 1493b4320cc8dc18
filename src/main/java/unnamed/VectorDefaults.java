package unnamed;

/** Defaults of Compose's vector images: FILL_TYPE is the non-zero fill rule (PathFillType 0). */
public final class VectorDefaults {
    public static final int FILL_TYPE = 0;

    private VectorDefaults() {
    }
}
