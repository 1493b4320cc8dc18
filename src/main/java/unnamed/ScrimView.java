package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The invisible view a ScrimController puts behind the root's children to watch the system bars
 * (the detector of androidx.core's SystemBarStateMonitor): on a configuration change it reads the
 * root's background colour again and tells the listeners when it changed (transparent unless the
 * background is a ColorDrawable).
 */
public final class ScrimView extends View {
    public final ScrimController controller;
    public final ViewGroup rootView;

    public ScrimView(ScrimController controller, Context context, ViewGroup rootView) {
        super(context);
        this.controller = controller;
        this.rootView = rootView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Drawable background = rootView.getBackground();
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        if (controller.scrimColor != color) {
            controller.scrimColor = color;
            for (int i = controller.items.size() - 1; i >= 0; i--) {
                ((ScrimListener) controller.items.get(i)).onColorHintChanged(color);
            }
        }
    }
}
