package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Moves a glass thumb (WallpaperRenderer) to a value chosen from outside, pressing it meanwhile
 * (animateToValue); VisibilityCollectorCoroutine launches it when the shown state flips.
 * completion is the continuation of the compiled form and is not used.
 */
class FloatUpdateCoroutine(
    private val renderer: WallpaperRenderer,
    private val value: Float,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        renderer.animateToValue(value)
    }
}
