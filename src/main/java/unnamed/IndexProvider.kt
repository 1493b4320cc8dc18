package unnamed

import androidx.compose.foundation.shape.CircleShape
import com.kyant.backdrop.shadow.Shadow
import kotlin.Unit

/**
 * Constants of the glass toggle's thumb, chosen by kind: 27 its shape (a capsule), 28 its shadow
 * (the Backdrop library's default).
 */
class IndexProvider(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        27 -> CircleShape
        28 -> Shadow.Default
        else -> error("IndexProvider kind $kind")
    }
}
