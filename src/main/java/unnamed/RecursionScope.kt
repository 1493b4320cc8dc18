package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A recursion that keeps its frames on the heap instead of the thread's stack, as the app's build
 * of Kotlin names its scope (DeepRecursiveScope): invoke runs block for a value, and each
 * callRecursive inside block suspends its caller and runs block for the new value, whose result
 * resumes the caller. invoke's loop takes one step at a time, so deep recursion does not grow the
 * stack.
 */
class RecursionScope(private val block: suspend RecursionScope.(Any?) -> Any?) : Continuation<Any?> {
    private var value: Any? = null
    private var cont: Continuation<Any?>? = null
    private var result: kotlin.Result<Any?>? = null

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    /** The whole recursion has finished with result. */
    override fun resumeWith(result: kotlin.Result<Any?>) {
        this.cont = null
        this.result = result
    }

    /** Runs block for value as a nested call and returns its result. */
    suspend fun callRecursive(value: Any?): Any? = suspendCoroutineUninterceptedOrReturn { caller ->
        this.cont = caller
        this.value = value
        COROUTINE_SUSPENDED
    }

    /** Runs the recursion for value to its end and returns what block returned for it. */
    fun invoke(value: Any?): Any? {
        this.value = value
        this.cont = this
        this.result = null
        while (true) {
            val done = this.result
            val next = this.cont ?: return done!!.getOrThrow()
            if (done == null) {
                val stepValue = this.value
                val step: suspend RecursionScope.() -> Any? = { block(stepValue) }
                val stepResult = try {
                    step.startCoroutineUninterceptedOrReturn(this, next)
                } catch (failure: Throwable) {
                    next.resumeWithException(failure)
                    continue
                }
                if (stepResult !== COROUTINE_SUSPENDED) next.resume(stepResult)
            } else {
                this.result = null
                next.resumeWith(done)
            }
        }
    }
}
