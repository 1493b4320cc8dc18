package unnamed;

/**
 * Static helpers that R8 merged into one class (Kotlin ranges, Compose, Glide); other classes
 * extend it only to share it.
 */
public abstract class ImageUtils {

    /**
     * value kept within [min, max], as Kotlin's coerceIn: clamp(25, 10, 20) is 20, clamp(5, 10,
     * 20) is 10. An empty range (min above max) is an error.
     */
    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : Math.min(value, max);
    }

    /** The colour a resolved theme attribute holds: its colour resource, or its literal value. */
    public static int getColor(android.content.Context context, android.util.TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /** overlayColor at overlayAlpha laid over backgroundColor (Material's MaterialColors.layer). */
    public static int layer(int backgroundColor, float overlayAlpha, int overlayColor) {
        return com.google.android.material.color.MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }

    /** Work of a subclass that runs as a task; the base does nothing. */
    public void execute() {
    }

    /** An event for a subclass that listens for one; the base ignores it. */
    public void onEvent() {
    }

    /**
     * The glass look of a tab bar's part (the backdrop library's Modifier.drawBackdrop, through
     * ComposeInterop.drawBackdrop with the same mask): backdrop drawn through effects, clipped to
     * shape, with the highlight, shadow and inner shadow that the suppliers give, layerBlock on its
     * layer and onDrawSurface over it.
     */
    public static androidx.compose.ui.Modifier withGestures(androidx.compose.ui.Modifier modifier, com.kyant.backdrop.Backdrop backdrop,
            ValueSupplier2 shape, kotlin.jvm.functions.Function1 effects, ValueSupplier2 highlight, ValueSupplier2 shadow,
            ValueSupplier2 innerShadow, kotlin.jvm.functions.Function1 layerBlock, kotlin.jvm.functions.Function1 onDrawSurface, int mask) {
        return ComposeInterop.drawBackdrop(modifier, backdrop, () -> (androidx.compose.ui.graphics.Shape) shape.invoke(), effects,
                highlight == null ? null : () -> (com.kyant.backdrop.highlight.Highlight) highlight.invoke(),
                shadow == null ? null : () -> (com.kyant.backdrop.shadow.Shadow) shadow.invoke(),
                innerShadow == null ? null : () -> (com.kyant.backdrop.shadow.InnerShadow) innerShadow.invoke(),
                layerBlock, onDrawSurface, mask);
    }
}
