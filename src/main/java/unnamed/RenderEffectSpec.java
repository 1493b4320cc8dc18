package unnamed;

import android.graphics.RenderEffect;

/**
 * A graphics-layer effect (Compose RenderEffect) that builds the platform RenderEffect it stands
 * for. kind names the effect (5 for a blur).
 */
public abstract class RenderEffectSpec {
    public final int kind;

    public RenderEffectSpec(int kind) {
        this.kind = kind;
    }

    public abstract RenderEffect createRenderEffect();
}
