package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.ThreadContextElement

/**
 * Runs a suspend block in another coroutine context without dispatching: the block sees that
 * context, and the context's thread-context elements (elements, their count from
 * ContextElements.capture) are set on the calling thread while it runs and restored after.
 */
object ContextSwitch {
    @Suppress("UNCHECKED_CAST")
    suspend fun runWith(context: CoroutineContext, value: Any?, elements: Any?, block: EmitLambda): Any? =
        suspendCoroutineUninterceptedOrReturn { caller ->
            val entered = ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()
            if (elements != 0) {
                context.fold(Unit) { _, element ->
                    if (element is ThreadContextElement<*>) {
                        val e = element as ThreadContextElement<Any?>
                        entered.add(e to e.updateThreadContext(context))
                    }
                }
            }
            try {
                (block as suspend (Any?) -> Any?).startCoroutineUninterceptedOrReturn(value, InContext(caller, context))
            } finally {
                for ((e, old) in entered.asReversed()) e.restoreThreadContext(context, old)
            }
        }

    /** The caller's continuation, seen from the block as running in context. */
    private class InContext(private val caller: Continuation<Any?>, override val context: CoroutineContext) :
        Continuation<Any?> {
        override fun resumeWith(result: kotlin.Result<Any?>) = caller.resumeWith(result)
    }
}
