package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The animations of a glass effect (LiquidGlassEffect) that a touch starts, run in the effect's
 * coroutine scope. mode 0: pressed, the highlight fades in and jumps to the touch position
 * (state.lastFrameTime); 1: released or cancelled, the highlight fades out and springs back to
 * where the touch began; 2: dragged by dragAmount (a packed Offset), the highlight follows.
 * completion is the continuation of the compiled form and is not used.
 */
class LiquidGlassPressAnimation @JvmOverloads constructor(
    private val state: LiquidGlassEffect,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val mode: Int,
    private val dragAmount: Long = 0L
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val progress = state.alphaAnimation as Animatable<Float, AnimationVector1D>
        val position = state.tintAnimation as Animatable<Offset, AnimationVector2D>
        val progressSpec = state.positionSpring as AnimationSpec<Float>
        val positionSpec = state.scaleSpring as AnimationSpec<Offset>
        val start = ComposeInterop.boxOffset(state.lastFrameTime)!!
        when (mode) {
            0 -> {
                scope.launch { progress.animateTo(1f, progressSpec) }
                position.snapTo(start)
            }
            1 -> {
                scope.launch { progress.animateTo(0f, progressSpec) }
                scope.launch { position.animateTo(start, positionSpec) }
            }
            else -> position.snapTo(position.value + ComposeInterop.boxOffset(dragAmount)!!)
        }
    }
}
