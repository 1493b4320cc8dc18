package unnamed;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;

/**
 * Outline of a rounded glass view; kind picks the owner. Kind 1 is a LiquidGlassCard: a rounded
 * rectangle over the whole view with the card's current outline radius, which its children are
 * clipped to. Kinds 2 and 3 are the outlines of a carousel item's mask (MaskableOutline,
 * MaskOutlineDelegate).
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
            case 2: {
                // A carousel mask on the outline path: the mask bounds rounded by the corner
                // radius, once a shape and non-empty bounds are set.
                MaskableOutline delegate = (MaskableOutline) owner;
                RectF bounds = (RectF) delegate.maskBounds;
                if (delegate.shapeModel != null && !bounds.isEmpty()) {
                    outline.setRoundRect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom, delegate.cornerRadius);
                }
                return;
            }
            case 3: {
                // A carousel mask of any shape: the outline is the mask's path.
                MaskOutlineDelegate delegate = (MaskOutlineDelegate) owner;
                if (!delegate.shapePath.isEmpty()) {
                    outline.setPath(delegate.shapePath);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("MaskOutlineProvider kind " + kind + " has no outline");
        }
    }
}
