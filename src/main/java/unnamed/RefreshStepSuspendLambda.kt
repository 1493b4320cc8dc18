package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One step of a glass effect's press animation (LiquidGlassEffect), launched two at a time by
 * RefreshSuspendLambda: index 0 fades the highlight in, 1 puts it at the touch position
 * (state.lastFrameTime); 2 and 4 fade it out, 3 and 5 spring it back to where the touch began
 * (release and cancel). completion is the continuation of the compiled form and is not used.
 */
class RefreshStepSuspendLambda(
    private val state: LiquidGlassEffect,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val progress = state.alphaAnimation as Animatable<Float, AnimationVector1D>
        val position = state.tintAnimation as Animatable<Offset, AnimationVector2D>
        val start = ComposeInterop.boxOffset(state.lastFrameTime)!!
        when (index) {
            0 -> progress.animateTo(1f, state.positionSpring as AnimationSpec<Float>)
            1 -> position.snapTo(start)
            2, 4 -> progress.animateTo(0f, state.positionSpring as AnimationSpec<Float>)
            else -> position.animateTo(start, state.scaleSpring as AnimationSpec<Offset>)
        }
    }
}
