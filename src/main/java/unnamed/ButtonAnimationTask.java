/*
 * Wraps one of several MaterialButton animations as a Runnable so it can be posted for later. The
 * constructor fixes the button and a mode, and run picks the animation by that mode.
 */
package unnamed;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;
import com.google.android.material.button.MaterialButton;

public final class ButtonAnimationTask implements Runnable {
    public final int mode;
    public final MaterialButton button;

    public ButtonAnimationTask(MaterialButton button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MaterialButton button = this.button;
        // Mode 0 calls MaterialButton.a, and modes 1 and 2 hand the button to WelcomeOfferHandler.
        // Mode 3, like any other value, slides the button to translationY 0 while fading it to
        // alpha 1 over 500 ms with accelerate-decelerate easing.
        switch (mode) {
            case 0:
                MaterialButton.a(button);
                return;
            case 1:
                WelcomeOfferHandler.animateButtonBounce(button);
                return;
            case 2:
                WelcomeOfferHandler.animateButtonIn(button);
                return;
            case 3:
                button.animate().translationY(0.0f).alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                return;
            default:
                button.animate().translationY(0.0f).alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                return;
        }
    }
}
