/*
 * Wraps the outline factory supplied by a shared state object and reuses its last outline.
 * create() fetches the current delegate on every call and drops the cached outline when that
 * delegate differs. It calls createShader when the outline is missing or when the size, layout
 * direction or density no longer match. createShader stores the new inputs and the new result back
 * into the same state.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;
import kotlin.jvm.internal.Intrinsics;

// Caches the created outline until the size, direction, density or delegate changes.
public final class CachedBrushProvider implements ValueFactory {
    /**
     * Its slots act as the cache: context is the last delegate, prefs the outline, startTime the
     * size, history the direction and key the density.
     */
    public final AccessibilityServiceState state;

    public CachedBrushProvider(AccessibilityServiceState state) {
        this.state = state;
    }

    @Override
    public final ShapeOutline create(long size, LayoutDirection layoutDirection, Request3 density) {
        AccessibilityServiceState aVar = this.state;
        ValueFactory shaderBrush = (ValueFactory) ((ValueSupplier2) aVar.service).invoke();
        if (!Intrinsics.areEqual((ValueFactory) aVar.context, shaderBrush)) {
            aVar.context = shaderBrush;
            aVar.prefs = null;
        }
        if (((ShapeOutline) aVar.prefs) == null || !ColorValue.sameSize(aVar.startTime, size) || (LayoutDirection) aVar.history != layoutDirection) {
          return createShader(aVar, size, layoutDirection, density, shaderBrush);
        } else {
            Float key = (Float) aVar.key;
            float k = density.densityValue();
            if (key == null || key.floatValue() != k) {
            return createShader(aVar, size, layoutDirection, density, shaderBrush);
            }
        }
        return (ShapeOutline) aVar.prefs;
    }

  private ShapeOutline createShader(AccessibilityServiceState aVar, long size, LayoutDirection layoutDirection, Request3 density, ValueFactory shaderBrush) {
    aVar.startTime = size;
    aVar.history = layoutDirection;
    aVar.key = density.densityValue();
    aVar.prefs = shaderBrush.create(size, layoutDirection, density);
    return (ShapeOutline) aVar.prefs;
  }
}
