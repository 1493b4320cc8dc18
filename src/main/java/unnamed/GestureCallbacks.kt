package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/**
 * One gesture (run by awaitEachGesture) that watches a drag without consuming it, so that a
 * clickable under the same pointer still gets its tap: onDragStart with the first down,
 * onDrag with each move and its amount (an Offset), then onDragEnd with the up, or onDragCancel
 * when the pointer goes away or the gesture is cancelled. Events are read in the Initial pass.
 * completion is the continuation of the compiled form and is not used.
 */
class GestureCallbacks(
    private val onDragStart: (PointerInputChange) -> Unit,
    private val onDrag: (PointerInputChange, Any?) -> Unit,
    private val onDragCancel: () -> Any?,
    private val onDragEnd: (PointerInputChange) -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : (AwaitPointerEventScope, Continuation<Unit>) -> Any? {

    /** The gesture; a lambda, as only a lambda may call the restricted awaitPointerEvent. */
    private val gesture: suspend AwaitPointerEventScope.() -> Unit = {
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        onDragStart(down)
        try {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val change = event.changes.firstOrNull { it.id == down.id }
                if (change == null) {
                    onDragCancel()
                    break
                }
                if (!change.pressed) {
                    onDragEnd(change)
                    break
                }
                val amount = change.positionChangeIgnoreConsumed()
                if (amount != Offset.Zero) {
                    onDrag(change, amount)
                }
            }
        } catch (e: CancellationException) {
            onDragCancel()
            throw e
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: AwaitPointerEventScope, continuation: Continuation<Unit>): Any? =
        (gesture as (AwaitPointerEventScope, Continuation<Unit>) -> Any?).invoke(scope, continuation)
}
