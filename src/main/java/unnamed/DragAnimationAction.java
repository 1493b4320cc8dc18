/*
 * Turns a horizontal drag into a step on a 0..1 animation fraction. Each call divides the drag's x
 * component by scale, adds or subtracts the result depending on reverse, clamps it, and stores it
 * in the float state. Any non-zero horizontal movement also sets expanded to true.
 */
package unnamed;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class DragAnimationAction implements Function3 {
    public final MutableState expanded;
    public final float scale;
    public final boolean reverse;
    public final MutableFloatState animatable;

    public DragAnimationAction(float scale, boolean reverse, MutableState expanded, MutableFloatState animatable) {
        this.scale = scale;
        this.reverse = reverse;
        this.expanded = expanded;
        this.animatable = animatable;
    }

    @Override
    public final Object invoke(Object renderer, Object pointerChange, Object dragAmount) {
        WallpaperRenderer wallpaperRenderer = (WallpaperRenderer) renderer;
        PointerInputChange change = (PointerInputChange) pointerChange;
        long offset = ComposeInterop.offsetValue(dragAmount);
        // The upper 32 bits of the packed offset hold the horizontal component
        float dragDelta = Float.intBitsToFloat((int) (offset >> 32)) / this.scale;
        boolean reverse = this.reverse;
        MutableState expanded = this.expanded;
        // expanded only ever moves from false to true here; a drag with zero x leaves it false.
        if (!(Boolean) expanded.getValue()) {
            expanded.setValue(!(Float.intBitsToFloat((int) (offset >> 32)) == 0.0f));
        }
        // Clamp to [0, 1]; NaN passes through unchanged
        float value = reverse ? this.animatable.getFloatValue() + dragDelta : this.animatable.getFloatValue() - dragDelta;
        // Example: with scale 300, fraction 0.5 and a 60 px drag, the delta is 0.2, giving 0.7
        // when reverse and 0.3 otherwise.
        if (value < 0.0f) {
            value = 0.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }
        this.animatable.setFloatValue(value);
        return Unit.INSTANCE;
    }
}
