/*
 * Supplies a view outline shaped as an oval spanning the view's full width and height, chosen when
 * shape is 0.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A view outline provider that traces an oval filling the view's bounds.
 */
public final class CircleOutlineProvider extends ViewOutlineProvider {

    public final int shape;

    public CircleOutlineProvider(final int shape) {
        super();
        this.shape = shape;
    }

    @Override
    public final void getOutline(final View view, final Outline outline) {
        switch (this.shape) {
            case 0:
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                break;
            // Any shape other than 0 throws ClassCastException; the getClass call first throws
            // NullPointerException when view is null.
            default:
                view.getClass();
                throw new ClassCastException();
        }
    }
}
