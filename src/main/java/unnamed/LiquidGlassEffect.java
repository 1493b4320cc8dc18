/*
 * Holds the animation state and modifiers for a glass-style visual effect in Compose. Two springs
 * and two Animatables hold the motion and fade values, a draw-with-content modifier renders
 * through GlassShaderInvoker, and a pointer-input modifier runs a MultiTypeHandler keyed on the
 * coroutine scope. Everything is built in the constructor, and only lastFrameTime changes
 * afterwards.
 */
package unnamed;

import android.graphics.RuntimeShader;
import android.os.Build;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.AnimatableKt;
import androidx.compose.animation.core.SpringSpec;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LiquidGlassEffect {

    public final CoroutineScope source;
    public final SpringSpec positionSpring;
    public final SpringSpec scaleSpring;
    public final Animatable alphaAnimation;
    public final Animatable tintAnimation;
    public final Modifier shaderHolder;
    public final Modifier blurState;
    public final Function2 clock;
    public final RuntimeShader shader;

    // Mutable state
    public long lastFrameTime;

    public LiquidGlassEffect(final CoroutineScope source) {
        this(source, new CombinerFunction(7));
    }

    public LiquidGlassEffect(final CoroutineScope source, final Function2 clock) {
        this.source = source;
        this.clock = clock;
        // SpringSpec takes damping ratio, stiffness and visibility threshold: both springs use 0.5
        // and 300, here with a threshold of 0.001.
        this.positionSpring = new SpringSpec(0.5f, 300.0f, Float.valueOf(0.001f));
        // Two floats (1f, 1f) packed into one long
        this.scaleSpring = new SpringSpec(0.5f, 300.0f, ComposeInterop.boxOffset((long) Float.floatToRawIntBits(1.0f) << 32 | Float.floatToRawIntBits(1.0f) & 0xffffffffL));
        // Alpha starts at 0 and counts as settled within 0.001.
        this.alphaAnimation = AnimatableKt.Animatable(0.0f, 0.001f);
        // Animates an Offset from (0, 0) using the Offset vector converter, with visibility
        // threshold (1, 1) packed as x in the high 32 bits and y in the low 32 bits.
        this.tintAnimation = new Animatable(ComposeInterop.boxOffset(0L), VectorConvertersKt.getVectorConverter(Offset.Companion), ComposeInterop.boxOffset((long) Float.floatToRawIntBits(1.0f) << 32 | Float.floatToRawIntBits(1.0f) & 0xffffffffL), "Animatable");
        this.lastFrameTime = 0L;
        // RuntimeShader exists only from API 33 (TIRAMISU), so older devices skip
        // GlassShaderHelper.init and keep a null shader.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GlassShaderHelper.init();
            this.shader = GlassShaderHelper.createGlowShader();
        } else {
            this.shader = null;
        }
        this.shaderHolder = DrawModifierKt.drawWithContent(Modifier.Companion, new GlassShaderInvoker(this, 0));
        final MultiTypeHandler handler = new MultiTypeHandler(25, this);
        final Modifier spec = Modifier.Companion;
        // Because source is the key, pointerInput restarts the handler whenever a different scope
        // is passed.
        this.blurState = SuspendingPointerInputFilterKt.pointerInput(spec, source, handler);
    }
}
