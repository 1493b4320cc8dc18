package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Counts the thread-context elements of a coroutine context once, so that a switch into that
 * context (ContextSwitch.runWith) can skip them when there are none.
 */
object ContextElements {
    fun capture(context: CoroutineContext): Any =
        context.fold(0) { count, element -> if (element is ThreadContextElement<*>) count + 1 else count }
}
