/*
 * Moves an AppBarLayout's color toward a target on every frame of a float animation. Each frame
 * blends the layout's F color with the default color of tintColors at the current animated
 * fraction, passes the result to the callback as a one-color ColorStateList, and also calls
 * setTint on G when the layout's H equals targetTint. G and H are read fresh on each frame, so a
 * change to H during the animation turns the G tint on or off from the next frame.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

import com.google.android.material.appbar.AppBarLayout;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public final class AppBarTintListener implements ValueAnimator.AnimatorUpdateListener {

    public final AppBarLayout appBarLayout;

    public AppBarTintListener(AppBarLayout appBarLayout, ColorStateList tintColors, yr2 callback, Integer targetTint) {
        this.appBarLayout = appBarLayout;
        this.tintColors = tintColors;
        this.callback = callback;
        this.targetTint = targetTint;
    }

    public final ColorStateList tintColors;

    public final yr2 callback;

    public final Integer targetTint;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Integer lastColor;

        AbstractCollection otherListeners = appBarLayout.B;

        ArrayList listeners = appBarLayout.A;

        // The cast requires the animator to produce Float values, as one built with
        // ValueAnimator.ofFloat does; any other value type fails with ClassCastException.
        float progress = (Float) animation.getAnimatedValue();

        int start = appBarLayout.F;
        // Only the state list's default color is blended, so its per-state colors never affect the
        // result.
        int targetColor = tintColors.getDefaultColor();
        int blended = ImageUtils.blendColor(start, progress, targetColor);

        ColorStateList tint = ColorStateList.valueOf(blended);
        callback.t(tint);

        if (appBarLayout.G != null) {
            lastColor = appBarLayout.H;
            // Integer.equals compares by value, so a null H or a different value leaves G
            // untouched.
            if (lastColor != null && lastColor.equals(targetTint)) {
                appBarLayout.G.setTint(blended);
            }
        }

        if (!listeners.isEmpty()) {
            int size = listeners.size();
            int index = 0;
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                if (listener == null) {
                    if (callback.l.c != null) {
                        throw null;
                    }
                    continue;
                }
                tf1.throwClassCast();
                return;
            }
        }

        if (!otherListeners.isEmpty()) {
            Iterator iterator = otherListeners.iterator();
            if (iterator.hasNext()) {
                throw ExceptionUtils.fromIterator(iterator);
            }
        }
    }
}
