package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a screen's root view by the system bars on the left, top and right. Kind 15 (the weather
 * settings screen) also pads the bottom by the navigation bar or the keyboard, whichever is
 * taller; the other screens keep a bottom padding of 0 so their lists run under the navigation
 * bar.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public WindowInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int bottom = 0;
        if (kind == 15) {
            bottom = Math.max(bars.bottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
        }
        view.setPadding(bars.left, bars.top, bars.right, bottom);
        return insets;
    }
}
