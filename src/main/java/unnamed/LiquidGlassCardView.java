/*
 * Android view hosting Compose content that draws one glass card. It passes the LiquidGlassCard's
 * window location, corner radius state, base color and blur setting to renderGlassCard.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.Composer;

import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;

public final class LiquidGlassCardView extends ClickTaskRunner {

    public final LiquidGlassCard card;

    public LiquidGlassCardView(Context context, LiquidGlassCard liquidGlassCard) {
        super(context, null, 0);
        this.card = liquidGlassCard;
    }

    @Override // unnamed.ClickTaskRunner
    public void content(Composer composer, int i) {
        // The group key gives this content a fixed identity in the composition; the start and end
        // calls must stay paired around the render.
        composer.startReplaceGroup(404295230);
        GlassCardComposables.renderGlassCard(this.card.windowLocation, this.card.cornerRadiusState, this.card.glassBaseColor, this.card.useBlurConfig, composer, 0);
        composer.endReplaceGroup();
    }
}
