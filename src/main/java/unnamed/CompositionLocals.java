package unnamed;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;

/**
 * The composition locals that the tab bar reads (Compose's CompositionLocals): the screen density,
 * as a Request3 made from Compose's LocalDensity, and the layout direction (LocalLayoutDirection).
 */
public final class CompositionLocals {
    private CompositionLocals() {
    }

    public static final ProvidableCompositionLocal LOCAL_DENSITY = CompositionLocalKt.compositionLocalWithComputedDefaultOf(scope -> {
        Density density = (Density) scope.getCurrentValue(CompositionLocalsKt.getLocalDensity());
        return new Request3() {
            @Override
            public float getDensity() {
                return density.getDensity();
            }

            @Override
            public float getFontScale() {
                return density.getFontScale();
            }
        };
    });

    public static final ProvidableCompositionLocal LOCAL_LAYOUT_DIRECTION = CompositionLocalsKt.getLocalLayoutDirection();
}
