/*
 * Moves a renderer's position with a horizontal drag. The x delta is divided by scale, negated
 * unless forward, added to the current position, clamped to the index range and written back. A
 * coroutine is then launched on the stored scope with the target Animatable and the drag offset.
 */
package unnamed;

import androidx.compose.animation.core.Animatable;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public final class DragPositionAction implements Function3 {
    public final Animatable target;
    public final boolean forward;
    public final float scale;
    public final CoroutineScope scope;
    public final int maxIndex;

    public DragPositionAction(float scale, boolean forward, int maxIndex, CoroutineScope targetHost, Animatable target) {
        this.scale = scale;
        this.forward = forward;
        this.maxIndex = maxIndex;
        this.scope = targetHost;
        this.target = target;
    }

    @Override
    public final Object invoke(Object renderer, Object pointerChange, Object dragAmount) {
        WallpaperRenderer wallpaperRenderer = (WallpaperRenderer) renderer;
        PointerInputChange change = (PointerInputChange) pointerChange;
        Offset offset = (Offset) dragAmount;
        // Move by the scaled horizontal drag, kept within [0, maxIndex - 1]
        float position = wallpaperRenderer.getPosition() + ((Float.intBitsToFloat((int) (offset.getPackedValue() >> 32)) / this.scale) * (this.forward ? 1.0f : -1.0f));
        // With maxIndex 0 the upper bound is -1; because the lower clamp runs first, the stored
        // position is then -1.
        float maxPosition = this.maxIndex - 1;
        // Example: position 2.0 with a 150 px drag, scale 100 and forward false gives 2 - 1.5 =
        // 0.5.
        if (position < 0.0f) {
            position = 0.0f;
        }
        wallpaperRenderer.setPosition(!(position > maxPosition) ? position : maxPosition);
        Animatable target = this.target;
        // The coroutine is launched on every drag event, after the position has already been
        // written.
        SuspendBlock block = new SuspendBlock(target, offset, null, 12);
        CoroutineBuilder.launch(this.scope, null, null, block, 3);
        return Unit.INSTANCE;
    }

}
