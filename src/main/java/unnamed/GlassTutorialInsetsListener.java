package unnamed;

import android.view.View;

public final class GlassTutorialInsetsListener implements Updater {
    public final int maxSystemInset;
    public final int bottomPadding;

    public GlassTutorialInsetsListener(int i, int i2) {
        this.maxSystemInset = i;
        this.bottomPadding = i2;
    }

    @Override
    public final InsetsHolder update(View v, InsetsHolder insets) {
        InsetsBounds value = insets.insets.getInsets(519);
        v.setPadding(v.getPaddingLeft(), value.top + this.maxSystemInset, v.getPaddingRight(), value.bottom + this.bottomPadding);
        // Returns the insets unconsumed, so child views still receive them.
        return insets;
    }
}
