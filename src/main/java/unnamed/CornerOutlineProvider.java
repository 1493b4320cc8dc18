package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A view outline provider that traces a rounded rectangle filling the view's bounds, with the
 * given corner radius in pixels.
 */
public final class CornerOutlineProvider extends ViewOutlineProvider {

    public final float cornerRadius;

    public CornerOutlineProvider(final float cornerRadius) {
        super();
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void getOutline(final View view, final Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.cornerRadius);
    }
}
