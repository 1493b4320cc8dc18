package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.snapshotFlow
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * The glass toggle's effect (kind 2) that moves its thumb to the toggle's state: whenever the
 * state is set (changeCount counts each setChecked, so a drag that ended where it began springs
 * back too), the fraction goes to 1 (on) or 0 (off) and the thumb animates there. completion is
 * the continuation of the compiled form and is not used.
 */
class ToggleEffect(
    private val changeCount: () -> Any?,
    private val isActive: () -> Boolean,
    private val renderer: WallpaperRenderer,
    private val fraction: MutableFloatState,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 2) { "ToggleEffect kind $kind" }
        snapshotFlow { changeCount() to isActive() }.collectLatest { (_, active) ->
            val target = if (active) 1f else 0f
            if (target != fraction.floatValue) {
                fraction.floatValue = target
                renderer.animateToValue(target)
            }
        }
    }
}
