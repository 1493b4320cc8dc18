package unnamed;

import android.view.Window;

/**
 * The controller of a window's system bars (WindowInsetsControllerCompat) on Android 15 and newer,
 * where the window's insets controller sets the bars' appearance.
 */
public final class Api35BarHelper extends CompositeHelper {
    public Api35BarHelper(Window window, ViewAnchor keyboardController) {
        super(window, keyboardController);
    }
}
