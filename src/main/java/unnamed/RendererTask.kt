package unnamed

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A step of a glass thumb (WallpaperRenderer). As a no-argument function, kind 0 (a cancelled
 * drag) releases it. Launched in a scope (kinds 1 to 3, the parts of a press that run side by
 * side), it animates the press, the x scale or the y scale.
 */
class RendererTask(private val renderer: WallpaperRenderer, private val kind: Int) : () -> Any?, (Any?, Any?) -> Any? {

    /** The launched form; continuation is the one the launch gives it (null when built). */
    constructor(renderer: WallpaperRenderer, @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?, kind: Int) : this(renderer, kind)

    override fun invoke(): Any? {
        check(kind == 0) { "RendererTask kind $kind" }
        renderer.release()
        return Unit
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val part: suspend () -> Unit = { renderer.pressPart(kind) }
        @Suppress("UNCHECKED_CAST")
        return part.startCoroutineUninterceptedOrReturn(completion as Continuation<Unit>)
    }
}
