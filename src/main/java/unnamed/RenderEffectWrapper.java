package unnamed;

import android.graphics.RenderEffect;

/** A platform RenderEffect handed to a graphics layer as it is (Compose AndroidRenderEffect). */
public final class RenderEffectWrapper extends RenderEffectSpec {
    public final RenderEffect renderEffect;

    public RenderEffectWrapper(RenderEffect renderEffect) {
        super(0);
        this.renderEffect = renderEffect;
    }

    @Override
    public RenderEffect createRenderEffect() {
        return renderEffect;
    }
}
