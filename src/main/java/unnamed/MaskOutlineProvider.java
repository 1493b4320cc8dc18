package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;

/**
 * Outline of a rounded glass view; kind picks the owner. Kind 1 is a LiquidGlassCard: a rounded
 * rectangle over the whole view with the card's current outline radius, which its children are
 * clipped to.
 */
public final class MaskOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final Object owner;

    public MaskOutlineProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        switch (kind) {
            case 1: {
                LiquidGlassCard card = (LiquidGlassCard) owner;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), card.outlineRadius);
                return;
            }
            default:
                throw new IllegalArgumentException("MaskOutlineProvider kind " + kind + " has no outline");
        }
    }
}
