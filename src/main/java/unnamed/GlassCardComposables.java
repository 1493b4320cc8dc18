package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import com.kyant.backdrop.BackdropEffectScope;
import com.kyant.backdrop.backdrops.EmptyBackdropKt;
import com.kyant.backdrop.effects.ColorFilterKt;
import com.kyant.backdrop.effects.LensKt;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The glass of ui.LiquidGlassCard, drawn by its LiquidGlassCardView under the card's children.
 */
public final class GlassCardComposables {
    private GlassCardComposables() {
    }

    /**
     * A glass rectangle filling the view: rounded by cornerRadius (dp; -1 takes the shared
     * BlurConfig's radius, or 23 dp), with the lens, blur and dispersion of the shared BlurConfig
     * unless useBlurConfig is set (then the defaults), under baseColor (an ARGB int; 0 draws no
     * base). windowLocation (an Offset of the card in its window) is taken for callers that place
     * the glass by it; the drawing does not depend on it.
     */
    public static void renderGlassCard(MutableState windowLocation, MutableState cornerRadius, MutableState baseColor,
                                       MutableState useBlurConfig, Composer composer, int changed) {
        composer.startReplaceGroup(-1391528113);
        BlurConfig config = (Boolean) useBlurConfig.getValue() ? null : (BlurConfig) BlurConfigStore.blurConfig.getValue();
        float radius = (Float) cornerRadius.getValue();
        if (radius <= 0.0f) {
            radius = config != null && config.cornerRadius > 0.0f ? config.cornerRadius : BlurConfig.DEFAULT_CORNER_RADIUS;
        }
        float refractionHeight = config != null ? config.refractionHeight : BlurConfig.DEFAULT_REFRACTION_HEIGHT;
        float refractionAmount = config != null ? config.refractionOffset : BlurConfig.DEFAULT_REFRACTION_OFFSET;
        float blurRadius = config != null ? config.blurRadius : BlurConfig.DEFAULT_BLUR_RADIUS;
        boolean dispersion = (config != null ? config.dispersion : BlurConfig.DEFAULT_DISPERSION) > 0.0f;
        int base = (Integer) baseColor.getValue();
        final float shapeRadius = radius;

        Function0 shape = () -> ComposeInterop.roundedCornerShape(shapeRadius);
        Function1<BackdropEffectScope, Unit> effects = scope -> {
            float density = scope.getDensity();
            ColorFilterKt.vibrancy(scope);
            ComposeInterop.blur(scope, blurRadius * density);
            LensKt.lens(scope, refractionHeight * density, refractionAmount * density, false, dispersion);
            return Unit.INSTANCE;
        };
        Function1<DrawScope, Unit> surface = base == 0 ? null : scope -> {
            // 3: source over, so the base colour's own alpha shows the glass through.
            ComposeInterop.drawRect(scope, ColorKt.Color(base), 3);
            return Unit.INSTANCE;
        };
        // 24: the library's default highlight and shadow.
        Modifier glass = ComposeInterop.drawBackdrop(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), EmptyBackdropKt.emptyBackdrop(),
                shape, effects, null, null, null, null, surface, 24);
        BoxKt.Box(glass, composer, 0);
        composer.endReplaceGroup();
    }
}
