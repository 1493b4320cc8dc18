package unnamed

import androidx.compose.ui.unit.dp
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import kotlin.Unit

/**
 * Looks of the glass toggle's thumb that follow how far it is pressed (WallpaperRenderer
 * intensity), chosen by kind: 7 its highlight (the edge light shows as it is pressed), 8 its
 * inner shadow (deepens as it is pressed).
 */
class ColorProvider(private val renderer: WallpaperRenderer, private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        val pressed = renderer.intensity()
        return when (kind) {
            7 -> Highlight.Default.copy(alpha = pressed)
            8 -> InnerShadow(radius = 4.dp * pressed, alpha = pressed)
            else -> error("ColorProvider kind $kind")
        }
    }
}
