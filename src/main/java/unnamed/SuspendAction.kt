package unnamed

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A step of a glass thumb's animation (WallpaperRenderer) run in a coroutine; kind 9 releases the
 * thumb after a drag. completion is the continuation of the compiled form and is not used.
 */
class SuspendAction(
    private val host: WallpaperRenderer,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 9) { "SuspendAction kind $kind" }
        host.release()
    }
}
