/*
 * Graphics-layer callback that shifts a layer horizontally. It computes an offset from the
 * measurer's width and the gap, adds the alignment bias, and sets the sum as translationX.
 */
package unnamed;

import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TranslateOffsetAction implements Function1 {
    public final float gap;
    public final ValueHolder2 alignment;
    public final boolean reversed;
    public final WallpaperRenderer measurer;

    public TranslateOffsetAction(boolean reversed, WallpaperRenderer measurer, float gap, ValueHolder2 alignment) {
        this.reversed = reversed;
        this.measurer = measurer;
        this.gap = gap;
        this.alignment = alignment;
    }

    @Override
    public final Object invoke(Object obj) {
        final GraphicsLayerScope scope = (GraphicsLayerScope) obj;
        float offset;
        float alignmentBias;
        float width;
        // Reversed counts the offset from the left: width 3 and gap 20 give 3 * 20 = 60. Otherwise
        // the offset is measured back from the container's right edge: a container of 400 gives
        // 400 - (3 + 1) * 20 = 320.
        if (reversed) {
            width = measurer.getWidth();
            alignmentBias = ComposeRenderer.alignmentBias(alignment);
            offset = width * gap;
        }else {
            // the upper 32 bits of the packed size hold the width
            float containerWidth = Float.intBitsToFloat((int) (ComposeInterop.size(scope) >> 32));
            offset = containerWidth - (measurer.getWidth() + 1) * gap;
            alignmentBias = ComposeRenderer.alignmentBias(alignment);
        }
        scope.setTranslationX(offset + alignmentBias);
        return Unit.INSTANCE;
    }
}
