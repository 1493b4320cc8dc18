package unnamed

import kotlin.Unit

/**
 * A no-argument step of a glass thumb (WallpaperRenderer): kind 0, a cancelled drag, releases it.
 */
class RendererTask(private val renderer: WallpaperRenderer, private val kind: Int) : () -> Unit {

    override fun invoke() {
        check(kind == 0) { "RendererTask kind $kind" }
        renderer.release()
    }
}
