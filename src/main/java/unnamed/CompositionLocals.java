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

    public static final ProvidableCompositionLocal LOCAL_DENSITY = CompositionLocalKt.compositionLocalWithComputedDefaultOf(
            scope -> new DensityOf(scope.getCurrentValue(CompositionLocalsKt.getLocalDensity())));

    public static final ProvidableCompositionLocal LOCAL_LAYOUT_DIRECTION = CompositionLocalsKt.getLocalLayoutDirection();

    /** A Compose Density as a Request3; equal for the same Density, so reads compare as unchanged. */
    private static final class DensityOf implements Request3 {
        private final Density density;

        DensityOf(Density density) {
            this.density = density;
        }

        @Override
        public float getDensity() {
            return density.getDensity();
        }

        @Override
        public float getFontScale() {
            return density.getFontScale();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof DensityOf && ((DensityOf) other).density.equals(density);
        }

        @Override
        public int hashCode() {
            return density.hashCode();
        }
    }
}
