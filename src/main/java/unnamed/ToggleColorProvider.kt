package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import kotlin.Unit

/**
 * Two callbacks of the glass toggle (LiquidGlassComposables.GlassToggle).
 * The four-argument form ends a touch on the thumb (argument: the WallpaperRenderer): after a drag
 * the toggle turns on when the thumb is past the middle, after a tap it flips; onToggle gets the
 * new state. The five-argument form (kind 3) describes the toggle to accessibility services (a
 * SemanticsPropertyReceiver): a switch, on or off, named by title, clickable while enabled.
 */
class ToggleColorProvider private constructor(
    private val kind: Int,
    private val onToggle: (Boolean) -> Unit,
    private val isActive: () -> Boolean,
    private val dragged: MutableState<Boolean>?,
    private val fraction: MutableFloatState?,
    private val title: String?,
    private val isEnabled: (() -> Boolean)?
) : (Any?) -> Unit {

    constructor(onToggle: (Boolean) -> Unit, isActive: () -> Boolean, dragged: MutableState<Boolean>, fraction: MutableFloatState) :
        this(0, onToggle, isActive, dragged, fraction, null, null)

    constructor(isActive: () -> Boolean, title: String?, isEnabled: () -> Boolean, onToggle: (Boolean) -> Unit, kind: Int) :
        this(kind, onToggle, isActive, null, null, title, isEnabled)

    override fun invoke(arg: Any?) {
        if (kind == 0) {
            val wasDragged = dragged!!.value
            dragged.value = false
            onToggle(if (wasDragged) fraction!!.floatValue >= 0.5f else !isActive())
            return
        }
        check(kind == 3) { "ToggleColorProvider kind $kind" }
        val receiver = arg as SemanticsPropertyReceiver
        receiver.role = Role.Switch
        receiver.toggleableState = ToggleableState(isActive())
        if (title != null) {
            receiver.contentDescription = title
        }
        if (!isEnabled!!()) {
            receiver.disabled()
        }
        receiver.onClick {
            onToggle(!isActive())
            true
        }
    }
}
