package unnamed

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Stretches a glass thumb (WallpaperRenderer) by the velocity of its drag (kind 2). completion is
 * the continuation of the compiled form and is not used.
 */
class VelocityAction(
    private val host: WallpaperRenderer,
    private val velocity: Float,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 2) { "VelocityAction kind $kind" }
        host.stretchTo(velocity)
    }
}
