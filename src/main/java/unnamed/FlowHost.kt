package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The recomposer of a window's compositions as the app's build of Compose names it (Recomposer):
 * work posted to it runs in its work loop (runRecomposeAndApplyChanges), in the order posted,
 * while its frame clock is not paused (stopped, set and cleared under stateLock). With nothing to
 * do, or paused, the loop parks; takeContinuation hands the parked loop back once it may go on.
 * shutdown ends the loop and drops the work not yet run.
 */
class FlowHost {
    @JvmField
    val stateLock = Any()

    @JvmField
    var stopped = false

    private var isShutdown = false
    private val work = ArrayList<Runnable>()
    private var workContinuation: CancellableContinuation<Unit>? = null

    /** Queues work for the loop and wakes the loop if it is parked and may go on. */
    fun post(block: Runnable) {
        val parked = synchronized(stateLock) {
            if (isShutdown) return
            work.add(block)
            takeContinuation()
        }
        parked?.resume(Unit)
    }

    /**
     * The parked work loop, taken, when it may go on (it has work and is not paused), else null.
     * The caller holds stateLock and resumes what it gets outside it.
     */
    fun takeContinuation(): CancellableContinuation<Unit>? {
        if (stopped || work.isEmpty()) return null
        val parked = workContinuation
        workContinuation = null
        return parked
    }

    /** Ends the work loop: the parked loop is canceled and work not yet run is dropped. */
    fun shutdown() {
        val parked = synchronized(stateLock) {
            isShutdown = true
            work.clear()
            val continuation = workContinuation
            workContinuation = null
            continuation
        }
        parked?.cancel()
    }

    /** The work loop: runs until shutdown, parked whenever there is no work or it is paused. */
    suspend fun runRecomposeAndApplyChanges() {
        while (true) {
            val next = synchronized(stateLock) {
                if (isShutdown) return
                if (!stopped && work.isNotEmpty()) ArrayList(work).also { work.clear() } else null
            }
            if (next != null) {
                for (block in next) block.run()
                continue
            }
            suspendCancellableCoroutine<Unit> { continuation ->
                val goOn = synchronized(stateLock) {
                    if (isShutdown || (!stopped && work.isNotEmpty())) {
                        true
                    } else {
                        workContinuation = continuation
                        false
                    }
                }
                if (goOn) continuation.resume(Unit)
            }
        }
    }
}
