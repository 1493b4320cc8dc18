package com.renroza.liquidglass.widgets.helper;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The entrance of a screen's view when it first shows (ViewAnimationTask posts it): the view
 * starts hidden, a little low and shrunk, the start state of AnimationUtils' staggered entry, and
 * rises, grows and fades in over 300 ms with a slight overshoot.
 */
public final class InitialAnimation$1 {
    private InitialAnimation$1() {}

    public static void playEntrance(View view) {
        view.setAlpha(0f);
        view.setTranslationY(100f);
        view.setScaleX(0.85f);
        view.setScaleY(0.85f);
        view.animate()
                .alpha(1.0f)
                .translationY(0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .start();
    }
}
