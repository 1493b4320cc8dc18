package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/**
 * Kotlin's sequence builder (SequenceBuilderIterator, with its SequenceScope merged in, as R8 left
 * it): the block runs as a coroutine whose receiver and completion are this iterator
 * (AppUtilsKt.createStateHolder). emit is the scope's yield: it hands one value to the iterator
 * and suspends the block until next() has taken it; continuation is the block's next step, which
 * hasNext() resumes while no value is ready.
 */
class FlowCollector2 : Iterator<Any?>, Continuation<Unit> {
    private var state = NOT_READY
    private var nextValue: Any? = null

    @JvmField
    var continuation: Continuation<Unit>? = null

    override fun hasNext(): Boolean {
        while (true) {
            when (state) {
                NOT_READY -> {}
                DONE -> return false
                READY -> return true
                else -> throw exceptionalState()
            }
            state = FAILED
            val step = continuation!!
            continuation = null
            step.resume(Unit)
        }
    }

    override fun next(): Any? {
        when (state) {
            NOT_READY -> {
                if (!hasNext()) throw NoSuchElementException()
                return next()
            }
            READY -> {
                state = NOT_READY
                val result = nextValue
                nextValue = null
                return result
            }
            else -> throw exceptionalState()
        }
    }

    private fun exceptionalState(): Throwable = when (state) {
        DONE -> NoSuchElementException()
        FAILED -> IllegalStateException("Iterator has failed.")
        else -> IllegalStateException("Unexpected state of the iterator: $state")
    }

    suspend fun emit(value: Any?) {
        nextValue = value
        state = READY
        return suspendCoroutineUninterceptedOrReturn { c ->
            continuation = c
            COROUTINE_SUSPENDED
        }
    }

    // The block has finished: a failure is rethrown to whoever resumed it.
    override fun resumeWith(result: kotlin.Result<Unit>) {
        result.getOrThrow()
        state = DONE
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    private companion object {
        const val NOT_READY = 0
        const val READY = 3
        const val DONE = 4
        const val FAILED = 5
    }
}
