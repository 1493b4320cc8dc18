/*
 * Single callback type behind a glass effect that reacts to pointer input in Compose; the mode
 * selects the branch. Mode 0 expects a ContentDrawScope and draws the effect behind content. Modes
 * 1 and 2 expect a PointerInputChange and launch LiquidGlassPressAnimation on state.source, with 0
 * and 1 respectively. Mode 3, and any other value, expect a GraphicsLayerScope and set scale and
 * translation. Mode 1 stores the pointer position in state.lastFrameTime, and mode 3 reads it
 * back. Modes 0 and 3 follow alphaAnimation and tintAnimation, which those launched animations are
 * handed.
 */
package unnamed;

import android.graphics.RuntimeShader;
import android.os.Build;

import androidx.compose.ui.graphics.BrushKt;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.ShaderBrush;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.util.MathHelpersKt;

import com.renroza.liquidglass.widgets.ui.LiquidGlassIconButton;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The mode chosen at construction picks which branch runs on every call, and each branch returns
 * Unit.
 */
public final class GlassShaderInvoker implements Function1 {
    /**
     * Chooses the branch in invoke; any value other than 0 to 3 falls to the uniform scale branch.
     */
    public final int mode;
    public final LiquidGlassEffect state;

    public GlassShaderInvoker(LiquidGlassEffect liquidGlassStateEffectState, int mode) {
        this.mode = mode;
        this.state = liquidGlassStateEffectState;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        LiquidGlassEffect state = this.state;
        switch (i) {
            case 0:
                ContentDrawScope onDrawBehind = (ContentDrawScope) obj;
                onDrawBehind.getClass();
                ContentDrawScope canvasDrawScope = onDrawBehind;
                // Animated intensity that scales every tint alpha below; at 0.5, for example, the
                // plain overlay is drawn at 0.125 alpha.
                float floatValue = ((Number) state.alphaAnimation.getValue()).floatValue();
                // When the alpha animation is at 0 or below, nothing is painted and only
                // drawContent() runs.
                if (floatValue > 0.0f) {
                    // Without a shader, or below API 33 where RuntimeShader first exists, only a
                    // white overlay at 25% of the intensity is drawn.
                    if (state.shader == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        ComposeInterop.drawRect(onDrawBehind, ComposeInterop.withAlpha(0.25f * floatValue, ComposeInterop.WHITE), 12);
                    } else {
                        // With a shader, a fainter 8% white wash is drawn first and the shader
                        // rectangle is drawn over it.
                        ComposeInterop.drawRect(onDrawBehind, ComposeInterop.withAlpha(0.08f * floatValue, ComposeInterop.WHITE), 12);
                        RuntimeShader runtimeShader = state.shader;
                        long baseColor = ComposeInterop.WHITE;
                        // state.clock maps the canvas size and the current tintAnimation value to
                        // a packed offset; that point is clamped below and passed to setPosition.
                        long touchPosition = ComposeInterop.offsetValue(state.clock.invoke(ComposeInterop.boxSize(ComposeInterop.size(canvasDrawScope)), state.tintAnimation.getValue()));
                        // Compose packs a Size or Offset as two floats in one long, with width or
                        // x in the high 32 bits and height or y in the low 32, decoded here with
                        // Float.intBitsToFloat.
                        AndroidApiCompat.setShaderSize(runtimeShader, Float.intBitsToFloat((int) (ComposeInterop.size(canvasDrawScope) >> 32)), Float.intBitsToFloat((int) (ComposeInterop.size(canvasDrawScope) & 4294967295L)));
                        // The shader tint is white at 15% of the intensity, passed as an ARGB int.
                        AndroidApiCompat.setShaderColorUniform(runtimeShader, ComposeInterop.toArgb(ComposeInterop.withAlpha(0.15f * floatValue, baseColor)));
                        // The radius is 1.5 times the smaller side of the canvas.
                        AndroidApiCompat.setShaderRadius(runtimeShader, ComposeInterop.minDimension(ComposeInterop.size(canvasDrawScope)) * 1.5f);
                        // clamp the touch position into the drawn area
                        float touchX = Float.intBitsToFloat((int) (touchPosition >> 32));
                        float maxX = Float.intBitsToFloat((int) (ComposeInterop.size(canvasDrawScope) >> 32));
                        if (touchX < 0.0f) {
                            touchX = 0.0f;
                        }
                        // After this, maxX holds x clamped to 0..width: on a 200 wide canvas, −5
                        // becomes 0, 300 becomes 200 and 50 stays 50.
                        if (!(touchX > maxX)) {
                            maxX = touchX;
                        }
                        float touchY = Float.intBitsToFloat((int) (touchPosition & 4294967295L));
                        float maxY = Float.intBitsToFloat((int) (ComposeInterop.size(canvasDrawScope) & 4294967295L));
                        // y is clamped the same way, floored at 0 here and capped at the height
                        // inside the setPosition call.
                        float clampedY = 0.0f;
                        if (!(touchY < 0.0f)) {
                            clampedY = touchY;
                        }
                        GlassShaderHelper.setPosition(runtimeShader, maxX, !(clampedY > maxY) ? clampedY : maxY);
                        ShaderBrush shaderBrush = BrushKt.ShaderBrush(state.shader);
                        // The rectangle spans the whole canvas.
                        ComposeInterop.drawRect(canvasDrawScope, shaderBrush, 12);
                    }
                }
                // Content is drawn after the effect, so the glass lies behind it; this call also
                // runs when intensity is 0.
                onDrawBehind.drawContent();
                return unit;
            case 1:
                PointerInputChange event = (PointerInputChange) obj;
                event.getClass();
                // Stores the pointer position; mode 3 subtracts it from the animated offset to get
                // its translation vector.
                state.lastFrameTime = ComposeInterop.position(event);
                // Launched on state.source with no extra context, so the animation runs in that
                // scope's context and is cancelled along with it.
                BuildersKt.launch(state.source, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LiquidGlassPressAnimation(state, null, 0));
                return unit;
            case 2:
                ((PointerInputChange) obj).getClass();
                // Unlike mode 1, the event is only null-checked, and lastFrameTime keeps its last
                // value.
                BuildersKt.launch(state.source, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LiquidGlassPressAnimation(state, null, 1));
                return unit;
            case 3:
                GraphicsLayerScope layer = (GraphicsLayerScope) obj;
                layer.getClass();
                float layerWidth = Float.intBitsToFloat((int) (ComposeInterop.size(layer) >> 32));
                float layerHeight = Float.intBitsToFloat((int) (ComposeInterop.size(layer) & 4294967295L));
                // Same intensity as mode 0, so at 0 both base scales are exactly 1.
                float progress = ((Number) state.alphaAnimation.getValue()).floatValue();
                // The scale target is 1 + k·12/width, so density 1 on a 120 wide layer gives 1.1. lerp
                // then combines it with 1.0 by progress. The y target below uses 4 and the height.
                float scaleX = MathHelpersKt.lerp(1.0f, layer.getDensity() * 12.0f / Float.intBitsToFloat((int) (ComposeInterop.size(layer) >> 32)) + 1.0f, progress);
                // Example: density 2 on a layer 40 tall gives a target of 1 + 8/40 = 1.2, and at
                // progress 0.5 scaleY is 1.1.
                float scaleY = MathHelpersKt.lerp(1.0f, layer.getDensity() * 4.0f / Float.intBitsToFloat((int) (ComposeInterop.size(layer) & 4294967295L)) + 1.0f, progress);
                float minDimension = ComposeInterop.minDimension(ComposeInterop.size(layer));
                // The animated tint position minus the stored pointer position, packed as an x/y
                // pair.
                long offset = ComposeInterop.minusOffset(ComposeInterop.offsetValue(state.tintAnimation.getValue()), state.lastFrameTime);
                int xBits = (int) (offset >> 32);
                // tanh bounds the shift to less than minDimension on each axis while small offsets
                // move about 5%; with minDimension 100, an x offset of 200 gives tanh(0.1)·100 ≈
                // 9.97.
                layer.setTranslationX((float) Math.tanh(Float.intBitsToFloat(xBits) * 0.05f / minDimension) * minDimension);
                int yBits = (int) (offset & 4294967295L);
                layer.setTranslationY(minDimension * (float) Math.tanh(Float.intBitsToFloat(yBits) * 0.05f / minDimension));
                // The same density·4/height factor used for scaleY, reused to weight the
                // directional stretch.
                float stretch = layer.getDensity() * 4.0f / Float.intBitsToFloat((int) (ComposeInterop.size(layer) & 4294967295L));
                // angle is the offset's direction, so x·cos and y·sin below both equal a squared
                // component over the offset length and are never negative.
                double angle = (float) Math.atan2(Float.intBitsToFloat(yBits), Float.intBitsToFloat(xBits));
                float cos = (float) Math.cos(angle);
                float dx = Float.intBitsToFloat(xBits) * cos;
                long sizeForX = ComposeInterop.size(layer);
                // Masking with 0x7fffffff clears the float sign bits, so the divisor is the larger
                // of |width| and |height|. An x offset of 30 straight along x on a 120×60 layer
                // gives 30/120 = 0.25 times stretch.
                float stretchX = Math.abs(dx / Math.max(Float.intBitsToFloat((int) (sizeForX >> 32 & 0x7fffffffL)), Float.intBitsToFloat((int) (sizeForX & 0x7fffffffL)))) * stretch;
                float aspect = layerWidth / layerHeight;
                // The extra x stretch is multiplied by width/height capped at 1: layers at least
                // as wide as tall get all of it, and taller layers get less.
                layer.setScaleX(stretchX * (aspect > 1.0f ? 1.0f : aspect) + scaleX);
                float sin = (float) Math.sin(angle);
                float dy = Float.intBitsToFloat(yBits) * sin;
                long sizeForY = ComposeInterop.size(layer);
                float stretchY = Math.abs(dy / Math.max(Float.intBitsToFloat((int) (sizeForY >> 32 & 0x7fffffffL)), Float.intBitsToFloat((int) (sizeForY & 0x7fffffffL)))) * stretch;
                float inverseAspect = layerHeight / layerWidth;
                // On y the factor is height/width capped at 1, the mirror of the x case.
                layer.setScaleY(stretchY * (inverseAspect > 1.0f ? 1.0f : inverseAspect) + scaleY);
                return unit;
            default:
                GraphicsLayerScope scaleLayer = (GraphicsLayerScope) obj;
                int flags = LiquidGlassIconButton.$stable;
                scaleLayer.getClass();
                float floatValue2 = ((Number) state.alphaAnimation.getValue()).floatValue();
                // Uniform scale toward 1 + 3·density/height; density 3 on a layer 90 tall gives
                // 1.1 at full progress.
                float v = MathHelpersKt.lerp(1.0f, (scaleLayer.getDensity() * 3.0f) / Float.intBitsToFloat((int) (ComposeInterop.size(scaleLayer) & 4294967295L)) + 1.0f, floatValue2);
                scaleLayer.setScaleX(v);
                scaleLayer.setScaleY(v);
                return unit;
        }
    }
}
