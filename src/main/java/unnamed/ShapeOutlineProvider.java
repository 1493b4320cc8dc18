/*
 * Gives a ShapeableImageView its outline by sizing a MaterialShapeDrawable built from the view's s
 * field and copying that drawable's outline.
 */
package unnamed;

import com.google.android.material.imageview.ShapeableImageView;

public final class ShapeOutlineProvider extends android.view.ViewOutlineProvider {
    public final ShapeableImageView view;
    public final android.graphics.Rect bounds = new android.graphics.Rect();

    public ShapeOutlineProvider(ShapeableImageView view) {
        this.view = view;
    }

    @Override
    public void getOutline(android.view.View v, android.graphics.Outline outline) {
        // Without s, the outline is left untouched.
        if (view.s == null) {
            return;
        }
        if (view.r == null) {
            // The drawable is created once and stored in r for later calls.
            view.r = new MaterialShapeDrawable(view.s);
        }
        // Rounding into the reused bounds Rect avoids allocating a Rect on every call.
        view.l.round(bounds);
        view.r.setBounds(bounds);
        view.r.getOutline(outline);
    }
}
