package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * View callbacks that R8 merged into one class, told apart by kind. Kind 29 is the window-insets
 * listener of the frame that hosts the main screen's fragment container: the insets the frame
 * receives go on to the container, target, and the frame passes them on unchanged.
 */
public final class ViewCallback implements OnApplyWindowInsetsListener {
    public final int kind;
    public final View target;

    public ViewCallback(int kind, View target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        ViewCompat.dispatchApplyWindowInsets(target, insets);
        return insets;
    }
}
