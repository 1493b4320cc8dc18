/*
 * Passes a Rect of system window insets through a view's computeSystemWindowInsets. rect is
 * overwritten in place with the insets left after the view consumes its share, and rect2 receives
 * the part applied locally to the view.
 */
package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static void applyWindowInsets(View view, Rect rect, Rect rect2) {

        Insets systemWindowInsets = view.computeSystemWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(rect)).build(), rect2).getSystemWindowInsets();
        rect.set(systemWindowInsets.left, systemWindowInsets.top, systemWindowInsets.right, systemWindowInsets.bottom);
    }
}
