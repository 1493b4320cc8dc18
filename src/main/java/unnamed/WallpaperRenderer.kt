package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The drag and press animation of a glass control's thumb (the toggle of LiquidGlassComposables).
 * The value moves within bounds; a press (refresh) grows the thumb to pressedScale and raises
 * intensity from 0 to 1, a release brings both back; stretchState follows the drag velocity.
 * interactionModifier feeds the gestures in: dragListener(this, position) when a drag starts,
 * dragHandler(this, change, dragAmount) on each step, dragEndListener(this) when it ends. The
 * animations run in scope.
 */
class WallpaperRenderer(
    @JvmField val scope: CoroutineScope,
    initialValue: Float,
    @JvmField val bounds: ClosedFloatingPointRange<Float>,
    private val pressedScale: Float,
    @JvmField val dragListener: (WallpaperRenderer, Any?) -> Unit,
    @JvmField val dragEndListener: (WallpaperRenderer) -> Unit,
    @JvmField val dragHandler: (WallpaperRenderer, Any?, Any?) -> Unit
) {
    private val spec = SpringSpec(1f, 1000f, 0.001f)
    private val pressSpec = SpringSpec(0.5f, 300f, 0.001f)

    /** The value, within bounds. */
    @JvmField
    val valueState = Animatable(initialValue, 0.001f)

    /** How far the thumb is pressed, 0 to 1. */
    @JvmField
    val pressState = Animatable(0f, 0.001f)

    @JvmField
    val scaleXState = Animatable(1f, 0.001f)

    @JvmField
    val scaleYState = Animatable(1f, 0.001f)

    /** The velocity of the value (bounds lengths per second) while dragged, 0 at rest. */
    @JvmField
    val stretchState = Animatable(0f, 0.001f)

    /** Samples of the value over time, for stretchState. */
    @JvmField
    val velocityTracking = VelocityTracker()

    @JvmField
    val interactionModifier: Modifier = Modifier.pointerInput(Unit, MultiTypeHandler(16, this))

    /** The current value. */
    fun progress(): Float = valueState.value

    /** The current value; the same as progress(). */
    fun currentValue(): Float = valueState.value

    /** Where the value is heading: the target of its animation, or the value at rest. */
    fun getScrollPosition(): Float = valueState.targetValue

    /** One part of a press, as refresh launches them: 1 the press, 2 and 3 the scale in x and y. */
    suspend fun pressPart(part: Int) {
        when (part) {
            1 -> pressState.animateTo(1f, pressSpec)
            2 -> scaleXState.animateTo(pressedScale, pressSpec)
            else -> scaleYState.animateTo(pressedScale, pressSpec)
        }
    }

    /** How far the thumb is pressed, 0 to 1. */
    fun intensity(): Float = pressState.value

    /** Presses the thumb: it grows to pressedScale. */
    fun refresh() {
        velocityTracking.resetTracking()
        scope.launch { pressState.animateTo(1f, pressSpec) }
        scope.launch { scaleXState.animateTo(pressedScale, pressSpec) }
        scope.launch { scaleYState.animateTo(pressedScale, pressSpec) }
    }

    /** Releases the thumb: press, scale and stretch go back to rest. */
    fun release() {
        scope.launch { pressState.animateTo(0f, pressSpec) }
        scope.launch { scaleXState.animateTo(1f, pressSpec) }
        scope.launch { scaleYState.animateTo(1f, pressSpec) }
        scope.launch { stretchState.animateTo(0f, pressSpec) }
    }

    /** Follows a value given while dragging (kept within bounds). */
    fun updateValue(value: Float) {
        val target = value.coerceIn(bounds)
        if (valueState.isRunning && valueState.targetValue == target) {
            return
        }
        scope.launch { valueState.animateTo(target, spec) }
    }

    /** Moves to a value chosen from outside (a click, a new state), pressing the thumb meanwhile. */
    fun animateToValue(value: Float) {
        scope.launch {
            refresh()
            try {
                valueState.animateTo(value.coerceIn(bounds), pressSpec)
            } finally {
                release()
            }
        }
    }

    /**
     * The current value, as the thumb of a tab bar reads it: how many tab widths the thumb sits
     * from the first tab (TranslateOffsetAction).
     */
    fun getWidth(): Float = valueState.value

    /** The current value, as a tab bar's drag reads it (DragPositionAction). */
    fun getPosition(): Float = valueState.value

    /** Follows a value given while a tab bar is dragged; the same as updateValue. */
    fun setPosition(value: Float) = updateValue(value)

    /** Animates the value to a target (kept within bounds) and returns when it gets there. */
    suspend fun moveTo(value: Float) {
        valueState.animateTo(value.coerceIn(bounds), spec)
    }

    /** Sets the stretch from the drag velocity. */
    suspend fun stretchTo(velocity: Float) {
        stretchState.animateTo(velocity, pressSpec)
    }
}
