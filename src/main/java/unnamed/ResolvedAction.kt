package unnamed

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import kotlin.Unit

/**
 * How the glass toggle's thumb draws the track seen through it (kind 8): magnified a little more
 * the more the thumb (WallpaperRenderer) is pressed.
 */
class ResolvedAction(private val kind: Int, private val renderer: WallpaperRenderer) :
    (DrawScope, (DrawScope) -> Unit) -> Unit {

    override fun invoke(scope: DrawScope, drawBackdrop: (DrawScope) -> Unit) {
        check(kind == 8) { "ResolvedAction kind $kind" }
        val zoom = 1f + 0.25f * renderer.intensity()
        scope.scale(zoom) { drawBackdrop(this) }
    }
}
