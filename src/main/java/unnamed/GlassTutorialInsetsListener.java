/*
 * Sets a view's top and bottom padding from the system insets plus fixed extras, keeps its left
 * and right padding, and returns the insets unconsumed. For example, a 63 px top inset with
 * maxSystemInset 16 gives top padding 79.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class GlassTutorialInsetsListener implements Updater {
    public final int maxSystemInset;
    public final int bottomPadding;

    public GlassTutorialInsetsListener(int maxSystemInset, int bottomPadding) {
        this.maxSystemInset = maxSystemInset;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets value = insets.getInsets(519);
        v.setPadding(v.getPaddingLeft(), value.top + this.maxSystemInset, v.getPaddingRight(), value.bottom + this.bottomPadding);
        return insets;
    }
}
