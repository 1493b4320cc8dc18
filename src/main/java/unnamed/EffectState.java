package unnamed;

import android.graphics.RenderEffect;

import androidx.compose.ui.unit.LayoutDirection;

import java.util.ArrayList;

/**
 * What a backdrop-effect node's effects block sees and sets (the backdrop library's
 * BackdropEffectScope): the density, font scale, size and layout direction it draws with, and the
 * render effect and alpha the block chooses. pendingPointers holds the effects queued for the
 * next pass.
 */
public final class EffectState {
    public final RenderEffectModifierNode node;
    public float density = 1.0f;
    public float fontScale = 1.0f;
    public long size = ColorValue.UNSPECIFIED;
    public LayoutDirection layoutDirection = LayoutDirection.Ltr;
    public RenderEffect renderEffect;
    public float alpha;
    public final ItemsHolder pendingPointers = new ItemsHolder(new ArrayList());

    public EffectState(RenderEffectModifierNode node) {
        this.node = node;
    }
}
