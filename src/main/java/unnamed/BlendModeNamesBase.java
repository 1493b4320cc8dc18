package unnamed;

/**
 * Base class of executors that R8 merged with Compose's BlendMode helpers; N names a Compose blend
 * mode.
 */
public abstract class BlendModeNamesBase {
    private static final String[] BLEND_MODE_NAMES = {"Clear", "Src", "Dst", "SrcOver", "DstOver", "SrcIn", "DstIn", "SrcOut", "DstOut", "SrcAtop", "DstAtop", "Xor", "Plus", "Modulate", "Screen", "Overlay", "Darken", "Lighten", "ColorDodge", "ColorBurn", "HardLight", "Softlight", "Difference", "Exclusion", "Multiply", "Hue", "Saturation", "Color", "Luminosity"};

    /** "SrcOver" for 3, "Plus" for 12, "Unknown" outside 0 to 28 (BlendMode.toString). */
    public static String N(int blendMode) {
        return blendMode >= 0 && blendMode < BLEND_MODE_NAMES.length ? BLEND_MODE_NAMES[blendMode] : "Unknown";
    }
}
