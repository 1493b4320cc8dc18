package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import com.kyant.backdrop.Backdrop;
import com.kyant.backdrop.backdrops.LayerBackdrop;
import com.kyant.backdrop.backdrops.LayerBackdropModifierKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * The hidden second row of a tab bar (a composable lambda of the composer and the change flags):
 * the tabs (content) once more, shifted as the bar by shift and tinted in accent, recorded into
 * tintedLayer (a LayerBackdrop) but not shown, so that the thumb, which draws what tintedLayer
 * holds over backdrop, shows the tabs under it in accent. thumb, barColor and effects are the
 * bar's, which the thumb shares.
 */
public final class ListItemContent implements kotlin.jvm.functions.Function2 {
    public final Backdrop tintedLayer;
    public final ValueHolder2 shift;
    public final Backdrop backdrop;
    public final WallpaperRenderer thumb;
    public final long barColor;
    public final LiquidGlassEffect effects;
    public final long accent;
    public final ComposeColors content;

    public ListItemContent(Backdrop tintedLayer, ValueHolder2 shift, Backdrop backdrop, WallpaperRenderer thumb, long barColor,
            LiquidGlassEffect effects, long accent, ComposeColors content) {
        this.tintedLayer = tintedLayer;
        this.shift = shift;
        this.backdrop = backdrop;
        this.thumb = thumb;
        this.barColor = barColor;
        this.effects = effects;
        this.accent = accent;
        this.content = content;
    }

    @Override
    public Object invoke(Object c, Object changed) {
        Composer composer = (Composer) c;
        int flags = (Integer) changed;
        if (composer.shouldExecute((flags & 3) != 2, flags & 1)) {
            Modifier hidden = GraphicsLayerModifierKt.graphicsLayer(Modifier.Companion, layer -> {
                layer.setAlpha(0.0f);
                return Unit.INSTANCE;
            });
            Modifier row = SharedHelpers.paddingAll(SvgPathParser.fillWidth(SvgPathParser.fixedHeight(
                    ModifierUtils.offsetBy(hidden, new ScopeCallback(shift, 0)), 64.0f), 1.0f), 4.0f);
            Modifier recorded = LayerBackdropModifierKt.layerBackdrop(row, (LayerBackdrop) tintedLayer);
            Modifier tinted = DrawModifierKt.drawWithContent(recorded, scope -> {
                ContentDrawScope draw = scope;
                draw.drawContent();
                // 5 is BlendMode.SrcIn: the accent keeps the shapes of the tabs only.
                ComposeInterop.drawRect(draw, accent, 5);
                return Unit.INSTANCE;
            });
            Function3 tabs = (scope, composer2, changed2) -> content.invoke(scope, composer2, changed2);
            RowKt.Row(tinted, Arrangement.INSTANCE.getStart(), Alignment.Companion.getCenterVertically(), tabs, composer, 0, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
