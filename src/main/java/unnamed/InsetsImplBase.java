package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.Collections;
import java.util.List;

/**
 * The insets implementation of the newer platforms (WindowInsetsCompat's Impl30 and up, over
 * GestureInsetsWindow's gesture insets): mInsets are the wrapped platform insets, and the bounding
 * rects of a type mask are none until a subclass reads them from the platform.
 */
public class InsetsImplBase extends GestureInsetsWindow {
    public final WindowInsets mInsets;

    public InsetsImplBase(InsetsHolder host, WindowInsets insets) {
        super(host, insets);
        this.mInsets = insets;
    }

    /** A copy of other's state for another host. */
    public InsetsImplBase(InsetsHolder host, InsetsImplBase other) {
        super(host, other);
        this.mInsets = this.platformInsets;
    }

    /** The rects that the insets of the given types cover, where they are visible. */
    public List<Rect> getBoundingRects(int typeMask) {
        return Collections.emptyList();
    }

    /** The rects that the insets of the given types would cover, visible or not. */
    public List<Rect> getSafeRects(int typeMask) {
        return Collections.emptyList();
    }

    /** Drops what this implementation derived from the insets; the base derives nothing more. */
    public void resetInsets() {
    }

    /** The insets of the types of the mask (WindowInsetsCompat.Type bits) where they are visible. */
    public InsetsBounds getInsetsForType(int typeMask) {
        return InsetsBounds.of(mInsets.getInsets(InsetsTypes.toPlatformType(typeMask)));
    }

    /** The insets the types of the mask would take, visible or not (the IME has none). */
    public InsetsBounds getMaxInsets(int typeMask) {
        return InsetsBounds.of(mInsets.getInsetsIgnoringVisibility(InsetsTypes.toPlatformType(typeMask & ~8)));
    }
}
