package unnamed;

import android.view.ViewTreeObserver;

import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;

/**
 * Before each frame of a LiquidGlassCard's window, publishes the card's window position, so the
 * glass behind it lines up with what is under it. kind 0 is the card; the frame is never held back.
 */
public final class BackdropPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final LiquidGlassCard card;

    public BackdropPreDrawListener(int kind, LiquidGlassCard card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public boolean onPreDraw() {
        card.updateWindowLocation();
        return true;
    }
}
