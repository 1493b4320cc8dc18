/*
 * Insets implementation that answers both rect queries from the wrapped platform WindowInsets,
 * first converting the library type mask with InsetsTypes.toPlatformType; safe rects go through
 * ApiCompat.getBoundingRectsIgnoringVisibility, and resetInsets has no state of its own to clear.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

/**
 * Insets implementation that resolves bounding rects through the platform insets.
 */
public final class WindowInsetsApi30Impl extends InsetsImplBase {


    public WindowInsetsApi30Impl(InsetsHolder insetsHolder,
                          WindowInsets insets) {
        super(insetsHolder, insets);
    }


    /**
     * Builds from another instance of this class by handing it to the base constructor.
     */
    public WindowInsetsApi30Impl(InsetsHolder insetsHolder, WindowInsetsApi30Impl other) {
        super(insetsHolder, other);
    }

    @Override
    public List<Rect> getBoundingRects(int typeMask) {
        return ApiCompat.getBoundingRects(mInsets, InsetsTypes.toPlatformType(typeMask));
    }

    @Override
    public List<Rect> getSafeRects(int typeMask) {
        return ApiCompat.getBoundingRectsIgnoringVisibility(mInsets, InsetsTypes.toPlatformType(typeMask));
    }

    @Override
    public void resetInsets() {
        // Nothing to reset here.
    }
}
