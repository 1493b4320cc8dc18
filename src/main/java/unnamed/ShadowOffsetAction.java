/*
 * A graphics-layer block that slides a layer sideways as the renderer's current value changes. The
 * translation runs from 2 dp to 2 dp plus offset, and is negated when not mirrored.
 */
package unnamed;

import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.util.MathHelpersKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ShadowOffsetAction implements Function1 {

    public final WallpaperRenderer sizeSource;
    public final boolean mirrored;
    public final float offset;

    public ShadowOffsetAction(WallpaperRenderer sizeSource, boolean mirrored, float offset) {
        this.sizeSource = sizeSource;
        this.mirrored = mirrored;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object arg) {
        GraphicsLayerScope scope = (GraphicsLayerScope) arg;

        float progress = this.sizeSource.currentValue();
        float distance = scope.getDensity() * (float) 2;
        float end = this.offset + distance;
        // For example, with density 3, offset 10 and progress 0.5, distance is 6 and end is 16.
        // The result is 11, or -11 when not mirrored.
        scope.setTranslationX(this.mirrored ? MathHelpersKt.lerp(distance, end, progress) : MathHelpersKt.lerp(-distance, -end, progress));

        return Unit.INSTANCE;
    }
}
