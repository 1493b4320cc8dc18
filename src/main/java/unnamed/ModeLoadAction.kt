package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A glass thumb's move (WallpaperRenderer), launched by ModeCoroutine: kind 1, the only one built,
 * animates the thumb's value to target, kept within its bounds. completion is the continuation of
 * the compiled form and is not used.
 */
class ModeLoadAction(
    private val owner: WallpaperRenderer,
    private val target: Float,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.moveTo(target)
    }
}
