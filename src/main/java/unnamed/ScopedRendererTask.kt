package unnamed

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.Unit

/**
 * A drag step on a glass thumb (WallpaperRenderer), kind 3: the thumb's drag handler gets the
 * change and the drag amount (an Offset), then the new value is sampled for the stretch
 * (LiquidGlassAnimator kind 2). scope is the pointer input scope of the gesture.
 */
class ScopedRendererTask(
    private val kind: Int,
    private val renderer: WallpaperRenderer,
    @Suppress("unused") private val scope: PointerInputScope
) : (PointerInputChange, Any?) -> Unit {

    override fun invoke(change: PointerInputChange, dragAmount: Any?) {
        check(kind == 3) { "ScopedRendererTask kind $kind" }
        renderer.dragHandler.invoke(renderer, change, dragAmount)
        LiquidGlassAnimator(renderer, 2).invoke(change)
    }
}
