package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.helper.AnimationUtils;

/**
 * End action of AnimationUtils.createRippleEffect: kind 0 puts the ripple view back in its hidden
 * start state once the ripple has faded out. No other kind exists.
 */
public final class RippleEndAction implements Runnable {
    public final int kind;
    public final View view;

    public RippleEndAction(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AnimationUtils.resetRippleState(view);
                return;
            default:
                throw new IllegalStateException("Unknown RippleEndAction kind " + kind);
        }
    }
}
