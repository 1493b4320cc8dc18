package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.BackdropEffectScope
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import com.kyant.backdrop.shadow.Shadow
import kotlin.Unit

/**
 * Java-callable forms of the Compose, foundation and Backdrop calls that the glass controls (Java
 * compiled from composables) make. Kotlin names a function that takes a value class (Dp, Color,
 * Offset, Size, Role...) with a hash suffix, e.g. padding-VpY3zN4, which Java source cannot name;
 * each function here calls the real API and takes or returns the value classes as their raw
 * float (Dp), long (Color, Offset, Size: two floats packed, the first in the high 32 bits) or
 * boxed object.
 */
object ComposeInterop {

    /** Color.White as a packed colour. */
    @JvmField
    val WHITE: Long = Color.White.value.toLong()

    /** Color.Black as a packed colour. */
    @JvmField
    val BLACK: Long = Color.Black.value.toLong()

    /** Two floats packed in one long, the first in the high 32 bits (as Offset, Size, Velocity). */
    @JvmStatic
    fun packFloats(first: Float, second: Float): Long = pack(first, second)

    // --- node updates of the inlined Layout calls ---------------------------------------------

    /** Updater.set: applies value to the node through block when it differs from last time. */
    @JvmStatic
    fun <T, V> set(block: T.(V) -> Unit, composer: Composer, value: V) {
        Updater<T>(composer).set(value, block)
    }

    /** Updater.reconcile: runs block on the node on every composition. */
    @JvmStatic
    fun <T> reconcile(composer: Composer, block: T.() -> Unit) {
        Updater<T>(composer).reconcile(block)
    }

    // --- values -----------------------------------------------------------------------------

    /** The constraints of a BoxWithConstraints' content, packed as SizeUtils reads them. */
    @JvmStatic
    fun constraints(scope: BoxWithConstraintsScope): Long =
        scope.constraints.let { SizeUtils.pack(it.minWidth, it.maxWidth, it.minHeight, it.maxHeight) }

    /** A packed colour as a Color object, for state that holds a Color. */
    @JvmStatic
    @JvmName("boxColor")
    fun boxColor(color: Long): Color? = Color(color.toULong())

    /** The packed value of a Color object. */
    @JvmStatic
    @JvmName("colorValue")
    fun colorValue(color: Color?): Long = color!!.value.toLong()

    /** color with its alpha replaced (Color.copy(alpha = alpha)). */
    @JvmStatic
    fun withAlpha(alpha: Float, color: Long): Long = Color(color.toULong()).copy(alpha = alpha).value.toLong()

    /** The colour as an ARGB int (Color.toArgb). */
    @JvmStatic
    fun toArgb(color: Long): Int = Color(color.toULong()).toArgb()

    /** An Offset object from a packed offset. */
    @JvmStatic
    @JvmName("boxOffset")
    fun boxOffset(packed: Long): Offset? = Offset(first(packed), second(packed))

    /** The packed value of an Offset object. */
    @JvmStatic
    fun offsetValue(offset: Any?): Long = (offset as Offset).let { pack(it.x, it.y) }

    /** A Size object from a packed size. */
    @JvmStatic
    @JvmName("boxSize")
    fun boxSize(packed: Long): Size? = Size(first(packed), second(packed))

    /** a - b of two packed offsets (Offset.minus). */
    @JvmStatic
    fun minusOffset(a: Long, b: Long): Long = pack(first(a) - first(b), second(a) - second(b))

    /** The smaller side of a packed size (Size.minDimension). */
    @JvmStatic
    fun minDimension(size: Long): Float = Size(first(size), second(size)).minDimension

    /** color converted to colorSpace (Color.convert). */
    @JvmStatic
    fun convert(color: Long, colorSpace: ColorSpace?): Long = Color(color.toULong()).convert(colorSpace!!).value.toLong()

    @JvmStatic
    fun alpha(color: Long): Float = Color(color.toULong()).alpha

    @JvmStatic
    fun red(color: Long): Float = Color(color.toULong()).red

    @JvmStatic
    fun green(color: Long): Float = Color(color.toULong()).green

    @JvmStatic
    fun blue(color: Long): Float = Color(color.toULong()).blue

    /** The colour space a packed colour is in. */
    @JvmStatic
    fun colorSpaceOf(color: Long): ColorSpace = Color(color.toULong()).colorSpace

    /** The id a packed colour carries in its low 6 bits for colorSpace (0 for sRGB). */
    @JvmStatic
    fun colorSpaceId(colorSpace: ColorSpace?): Long = Color(0f, 0f, 0f, 0f, colorSpace!!).value.toLong() and 0x3fL

    /** VelocityTracker.addPosition with a packed position. */
    @JvmStatic
    fun addPosition(tracker: VelocityTracker, timeMillis: Long, position: Long) {
        tracker.addPosition(timeMillis, Offset(first(position), second(position)))
    }

    /** VelocityTracker.calculateVelocity with a packed maximum; the velocity is packed too. */
    @JvmStatic
    fun calculateVelocity(tracker: VelocityTracker, maximumVelocity: Long): Long =
        tracker.calculateVelocity(Velocity(first(maximumVelocity), second(maximumVelocity))).let { pack(it.x, it.y) }

    /** dp in pixels (Density.toPx). */
    @JvmStatic
    fun toPx(density: Density, dp: Float): Float = with(density) { dp.dp.toPx() }

    /** The role of a clickable element, by its value (0 Button, 1 Checkbox, 2 Switch...). */
    @JvmStatic
    @JvmName("role")
    fun role(value: Int): Role? = ROLES.first { it.hashCode() == value }

    /** The blend mode with the given value (3 SrcOver, 5 SrcIn, 12 Plus...). */
    @JvmStatic
    @JvmName("blendMode")
    fun blendMode(value: Int): BlendMode? = BLEND_MODES.first { it.hashCode() == value }

    /** A colour filter that draws color with blendMode (ColorFilter.tint). */
    @JvmStatic
    fun tint(blendMode: Int, color: Long): ColorFilter = ColorFilter.tint(Color(color.toULong()), blendMode(blendMode)!!)

    /** A text style of the given colour, size in sp and weight. */
    @JvmStatic
    fun textStyle(color: Long, fontSizeSp: Int, fontWeight: FontWeight?): TextStyle =
        TextStyle(color = Color(color.toULong()), fontSize = fontSizeSp.sp, fontWeight = fontWeight)

    /** The size of a layer (GraphicsLayerScope.size), packed. */
    @JvmStatic
    fun size(scope: GraphicsLayerScope): Long = scope.size.let { pack(it.width, it.height) }

    /** The size of a draw scope (DrawScope.size), packed. */
    @JvmStatic
    fun size(scope: DrawScope): Long = scope.size.let { pack(it.width, it.height) }

    /** px pixels in dp (Density.toDp). */
    @JvmStatic
    fun toDp(density: Density, px: Float): Float = with(density) { px.toDp().value }

    /** The position of a pointer change, packed. */
    @JvmStatic
    fun position(change: PointerInputChange): Long = change.position.let { pack(it.x, it.y) }

    // --- modifiers (sizes in dp) ------------------------------------------------------------

    @JvmStatic
    fun padding(modifier: Modifier, horizontal: Float, vertical: Float): Modifier =
        modifier.padding(horizontal = horizontal.dp, vertical = vertical.dp)

    @JvmStatic
    fun padding(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)

    @JvmStatic
    fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

    @JvmStatic
    fun size(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

    @JvmStatic
    fun size(modifier: Modifier, width: Float, height: Float): Modifier = modifier.size(width.dp, height.dp)

    /** Modifier.clickable with no indication, enabled, with the given role. */
    @JvmStatic
    @JvmName("clickable")
    fun clickable(modifier: Modifier, interactionSource: MutableInteractionSource?, role: Role?, onClick: () -> Unit): Modifier =
        modifier.clickable(interactionSource, null, role = role, onClick = onClick)

    /** RoundedCornerShape(radius.dp). */
    @JvmStatic
    fun roundedCornerShape(radius: Float): Shape = RoundedCornerShape(radius.dp)

    /** Arrangement.spacedBy(space.dp, alignment). */
    @JvmStatic
    fun spacedBy(space: Float, alignment: Alignment.Horizontal): Arrangement.Horizontal = Arrangement.spacedBy(space.dp, alignment)

    /**
     * Modifier.drawBackdrop with the arguments the controls give. mask says which of highlight
     * (8) and shadow (16) take the library's defaults, as in Kotlin's call; the other arguments
     * left out are null by default.
     */
    @JvmStatic
    fun drawBackdrop(
        modifier: Modifier,
        backdrop: Backdrop,
        shape: () -> Shape,
        effects: BackdropEffectScope.() -> Unit,
        highlight: (() -> Highlight?)?,
        shadow: (() -> Shadow?)?,
        innerShadow: (() -> InnerShadow?)?,
        layerBlock: (GraphicsLayerScope.() -> Unit)?,
        onDrawSurface: (DrawScope.() -> Unit)?,
        mask: Int
    ): Modifier {
        val defaultHighlight = mask and 8 != 0
        val defaultShadow = mask and 16 != 0
        return when {
            defaultHighlight && defaultShadow -> modifier.drawBackdrop(
                backdrop, shape, effects, innerShadow = innerShadow, layerBlock = layerBlock, onDrawSurface = onDrawSurface
            )
            defaultHighlight -> modifier.drawBackdrop(
                backdrop, shape, effects, shadow = shadow, innerShadow = innerShadow, layerBlock = layerBlock, onDrawSurface = onDrawSurface
            )
            defaultShadow -> modifier.drawBackdrop(
                backdrop, shape, effects, highlight = highlight, innerShadow = innerShadow, layerBlock = layerBlock, onDrawSurface = onDrawSurface
            )
            else -> modifier.drawBackdrop(
                backdrop, shape, effects, highlight, shadow, innerShadow, layerBlock, onDrawSurface = onDrawSurface
            )
        }
    }

    // --- drawing ----------------------------------------------------------------------------

    /** DrawScope.drawRect(color, blendMode = blendMode) over the whole scope. */
    @JvmStatic
    fun drawRect(scope: DrawScope, color: Long, blendMode: Int) {
        scope.drawRect(Color(color.toULong()), blendMode = blendMode(blendMode)!!)
    }

    /** DrawScope.drawRect(color, alpha = alpha) over the whole scope. */
    @JvmStatic
    fun fillRect(scope: DrawScope, color: Long, alpha: Float) {
        scope.drawRect(Color(color.toULong()), alpha = alpha)
    }

    /** DrawScope.drawRect(brush, blendMode = blendMode) over the whole scope. */
    @JvmStatic
    fun drawRect(scope: DrawScope, brush: Brush, blendMode: Int) {
        scope.drawRect(brush, blendMode = blendMode(blendMode)!!)
    }

    // --- composables whose names Java cannot call -------------------------------------------

    /**
     * BasicText(text, modifier, style) with the other parameters (overflow, softWrap, maxLines,
     * minLines, whose given values are not read) at their defaults. Its JVM name carries a hash
     * (it takes a TextOverflow), so it is looked up once by that name.
     */
    @JvmStatic
    fun text(
        text: String, modifier: Modifier?, style: TextStyle, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        composer: Composer, changed: Int
    ) {
        // $default bits: 2 modifier when null, 8 onTextLayout, 16 overflow, 32 softWrap,
        // 64 maxLines, 128 minLines, 256 color, 512 autoSize.
        val defaults = (if (modifier == null) 2 else 0) or 0x3f8
        BASIC_TEXT.invoke(null, text, modifier, style, null, overflow, softWrap, maxLines, minLines, null, null, composer, changed, defaults)
    }

    /**
     * BasicText(text, modifier, style, overflow, softWrap, maxLines, minLines) as given, with
     * onTextLayout, color and autoSize at their defaults (the call a BasicText restart makes).
     */
    @JvmStatic
    fun basicText(
        text: String, modifier: Modifier?, style: TextStyle, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        composer: Composer, changed: Int
    ) {
        val defaults = (if (modifier == null) 2 else 0) or 0x308
        BASIC_TEXT.invoke(null, text, modifier, style, null, overflow, softWrap, maxLines, minLines, null, null, composer, changed, defaults)
    }

    // --- backdrop effects -------------------------------------------------------------------

    /** The Backdrop blur effect with radius in pixels. */
    @JvmStatic
    fun blur(scope: BackdropEffectScope, radius: Float) {
        scope.blur(radius)
    }

    private val BASIC_TEXT by lazy {
        Class.forName("androidx.compose.foundation.text.BasicTextKt").methods.first {
            it.name.startsWith("BasicText-") && it.parameterTypes.size == 13 && it.parameterTypes[0] == String::class.java
        }
    }

    private val ROLES = listOf(
        Role.Button, Role.Checkbox, Role.Switch, Role.RadioButton, Role.Tab, Role.Image, Role.DropdownList
    )

    private val BLEND_MODES = listOf(
        BlendMode.Clear, BlendMode.Src, BlendMode.Dst, BlendMode.SrcOver, BlendMode.DstOver, BlendMode.SrcIn,
        BlendMode.DstIn, BlendMode.SrcOut, BlendMode.DstOut, BlendMode.SrcAtop, BlendMode.DstAtop, BlendMode.Xor,
        BlendMode.Plus, BlendMode.Modulate, BlendMode.Screen, BlendMode.Overlay, BlendMode.Darken, BlendMode.Lighten,
        BlendMode.ColorDodge, BlendMode.ColorBurn, BlendMode.Hardlight, BlendMode.Softlight, BlendMode.Difference,
        BlendMode.Exclusion, BlendMode.Multiply, BlendMode.Hue, BlendMode.Saturation, BlendMode.Color, BlendMode.Luminosity
    )

    private fun pack(first: Float, second: Float): Long =
        (first.toRawBits().toLong() shl 32) or (second.toRawBits().toLong() and 0xffffffffL)

    private fun first(packed: Long): Float = Float.fromBits((packed shr 32).toInt())

    private fun second(packed: Long): Float = Float.fromBits((packed and 0xffffffffL).toInt())
}
