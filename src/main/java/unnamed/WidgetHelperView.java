package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A helper view of ConstraintLayout that acts on other widgets (its ConstraintHelper):
 * updateState adapts the helper's solver widget to the layout direction (rtl); a plain helper
 * has nothing to adapt.
 */
public abstract class WidgetHelperView extends View {
    public WidgetHelperView(Context context) {
        super(context);
    }

    public void updateState(LayoutWidget widget, boolean rtl) {
    }
}
