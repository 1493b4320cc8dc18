package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.snapshotFlow
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * The glass toggle's effect (kind 14) that makes its thumb (WallpaperRenderer) follow the toggle's
 * fraction as it changes. completion is the continuation of the compiled form and is not used.
 */
class SideEffectAction(
    private val fraction: MutableFloatState,
    private val renderer: WallpaperRenderer,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 14) { "SideEffectAction kind $kind" }
        snapshotFlow { fraction.floatValue }.collectLatest { renderer.updateValue(it) }
    }
}
