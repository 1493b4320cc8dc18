package unnamed;

import android.view.View;

/**
 * The soft-keyboard controller of a view (SoftwareKeyboardControllerCompat): the view whose
 * window the keyboard is shown for.
 */
public final class ViewAnchor {
    public final View view;

    public ViewAnchor(View view) {
        this.view = view;
    }
}
