/*
 * Implements a family of one-argument callbacks for a liquid-glass control, where kind picks the
 * behaviour and every branch reads or drives the shared WallpaperRenderer host. Kinds 0 to 2
 * handle pointer events: drag moves, drag end, and turning tracked progress into a velocity. Kinds
 * 3, 7 and 9 configure backdrop blur and lens effects, kinds 4, 6 and 10 set graphics-layer
 * scales, and kinds 5, 8 and every other value draw overlay fills. Each branch casts the argument
 * to the type its kind expects and returns Unit.
 */
package unnamed;

import android.os.Build;

import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.colorspace.ColorSpace;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.util.VelocityTracker;
import androidx.compose.ui.util.MathHelpersKt;

import com.kyant.backdrop.BackdropEffectScope;
import com.kyant.backdrop.effects.ColorFilterKt;
import com.kyant.backdrop.effects.LensKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LiquidGlassAnimator implements Function1 {
    /**
     * Fixed at construction; selects the switch branch in invoke.
     */
    public final int kind;
    public final WallpaperRenderer host;

    public LiquidGlassAnimator(WallpaperRenderer host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj) {
        int kind = this.kind;
        // Starts at 0 and is reused as the blue half-float's mantissa and exponent in kind 8, so
        // its zero start supplies the zero exponent on the blue subnormal path.
        int halfExponent = 0;
        // stretchLimit and clampedStretch are the upper and lower clamp bounds for the vertical
        // stretch in kinds 4 and 10; clampedStretch keeps -0.2 unless the computed value is at
        // least that.
        float stretchLimit = 0.2F;
        float clampedStretch = -0.2F;
        Unit unit = Unit.INSTANCE;
        WallpaperRenderer host = this.host;
        switch (kind) {
            case 0: {
                PointerInputChange event = (PointerInputChange) obj;
                // The pointer position is converted to a box offset and handed to the drag
                // listener, after which the host refreshes.
                long elapsedTime = ComposeInterop.position(event);
                host.dragListener.invoke(host, ComposeInterop.boxOffset(elapsedTime));
                host.refresh();
                return unit;
            }
            // The event is only dereferenced here, so a null argument throws before the drag-end
            // listener runs; after the listener, a SuspendAction is launched on the host scope.
            case 1: {
                ((PointerInputChange) obj).getClass();
                host.dragEndListener.invoke(host);
                BuildersKt.launch(host.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendAction(host, null, 9));
                return unit;
            }
            case 2: {
                PointerInputChange gesture = (PointerInputChange) obj;
                ClosedFloatingPointRange bounds = host.bounds;
                VelocityTracker tracking = host.velocityTracking;
                // Samples are timestamped with wall-clock time from System.currentTimeMillis, not
                // a monotonic clock.
                long currentTimeMillis = System.currentTimeMillis();
                // Packs progress into the high 32 bits as x and 0 as y, the layout the tracker
                // reads as a position; only the x velocity is used below.
                long position = (long) Float.floatToRawIntBits(host.progress()) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
                ComposeInterop.addPosition(tracking, currentTimeMillis, position);
                // Both axes are capped at Float.MAX_VALUE.
                long maxVelocity = ComposeInterop.packFloats(Float.MAX_VALUE, Float.MAX_VALUE);
                // Dividing the x velocity by the width of bounds expresses it relative to the
                // range; for example, bounds of 0 to 2 halve it, and a zero-width range gives an
                // infinite or NaN result.
                float velocity = Float.intBitsToFloat((int) (ComposeInterop.calculateVelocity(tracking, maxVelocity) >> 32))
                        / (((Float) bounds.getEndInclusive()).floatValue() - ((Float) bounds.getStart()).floatValue());
                BuildersKt.launch(host.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VelocityAction(host, velocity, null, 2));
                return unit;
            }
            case 3: {
                BackdropEffectScope effectState = (BackdropEffectScope) obj;
                float intensity = host.intensity();
                // The lens is applied only on API 33 and above; older devices get no effect from
                // this kind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    float density = effectState.getDensity();
                    // Both numeric lens arguments scale with density and intensity, so intensity 0
                    // gives zero for both.
                    LensKt.lens(effectState, 10.0F * density * intensity, density * 14.0F * intensity, false, true);
                }
                return unit;
            }
            case 4: {
                GraphicsLayerScope layer = (GraphicsLayerScope) obj;
                layer.setScaleX(((Number) host.scaleXState.getValue()).floatValue());
                layer.setScaleY(((Number) host.scaleYState.getValue()).floatValue());
                // Stretch is divided by 10 here and by 50 in kind 10, so the same state stretches
                // five times as much in this kind.
                float stretch = ((Number) host.stretchState.getValue()).floatValue() / 10.0F;
                float scaleX = layer.getScaleX();
                // The horizontal factor is 0.75 of the stretch, clamped to -0.2..0.2, and divides
                // scaleX; the vertical factor is 0.25 of it, clamped the same way, and multiplies
                // scaleY. For example, a stretch state of 2 gives 0.2, so scaleX is divided by
                // 0.85 (about 1.18 times) and scaleY is multiplied by 0.95.
                float xStretch = 0.75F * stretch;
                if (xStretch < -0.2F) {
                    xStretch = -0.2F;
                }
                layer.setScaleX(scaleX / (1.0F - (xStretch > 0.2F ? 0.2F : xStretch)));
                float scaleY = layer.getScaleY();
                float yStretch = stretch * 0.25F;
                if (!(yStretch < -0.2F)) {
                    clampedStretch = yStretch;
                }
                layer.setScaleY((1.0F - (!(clampedStretch > 0.2F) ? clampedStretch : stretchLimit)) * scaleY);
                return unit;
            }
            case 5: {
                DrawScope session = (DrawScope) obj;
                float intensity = host.intensity();
                // Draws white passed through withAlpha with 0.1, using 1 - intensity as the last
                // fillRect argument, then black passed through withAlpha with intensity * 0.03,
                // which reaches 0.03 at full intensity.
                ComposeInterop.fillRect(session, ComposeInterop.withAlpha(0.1F, ComposeInterop.WHITE), 1.0F - intensity);
                ComposeInterop.fillRect(session, ComposeInterop.withAlpha(intensity * 0.03F, ComposeInterop.BLACK), 1.0F);
                return unit;
            }
            case 6: {
                GraphicsLayerScope layer = (GraphicsLayerScope) obj;
                float intensity = host.intensity();
                // Scale goes from 1 at intensity 0 to 1 + 16 dp over the layer width, read from
                // the high half of the packed size, at intensity 1; for example, density 2 and
                // width 320 px give 1.1.
                float scale = MathHelpersKt.lerp(1.0F, layer.getDensity() * 16.0F / Float.intBitsToFloat((int) (ComposeInterop.size(layer) >> 32)) + 1.0F, intensity);
                layer.setScaleX(scale);
                layer.setScaleY(scale);
                return unit;
            }
            case 7: {
                BackdropEffectScope effectState = (BackdropEffectScope) obj;
                float intensity = host.intensity();
                // Vibrancy and an 8 dp blur apply on every API level; the 24 dp lens is added only
                // on API 33 and above and scales with intensity.
                ColorFilterKt.vibrancy(effectState);
                ComposeInterop.blur(effectState, effectState.getDensity() * 8.0F);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    float density = effectState.getDensity();
                    LensKt.lens(effectState, density * 24.0F * intensity, density * 24.0F * intensity, false, false);
                }
                return unit;
            }
            case 8: {
                DrawScope session = (DrawScope) obj;
                // Blends from BorderColor to ContainerColor in Oklab by progress clamped to 0..1,
                // then packs the result by hand into a 64-bit color.
                float fraction = host.progress();
                long startColor = LiquidGlassComposables.BorderColor;
                long endColor = LiquidGlassComposables.ContainerColor;
                ColorSpace mixingSpace = ColorSpaces.INSTANCE.getOklab();
                long start = ComposeInterop.convert(startColor, mixingSpace);
                long end = ComposeInterop.convert(endColor, mixingSpace);
                float startAlpha = ComposeInterop.alpha(start);
                float startRed = ComposeInterop.red(start);
                float startGreen = ComposeInterop.green(start);
                float startBlue = ComposeInterop.blue(start);
                float endAlpha = ComposeInterop.alpha(end);
                float endRed = ComposeInterop.red(end);
                float endGreen = ComposeInterop.green(end);
                float endBlue = ComposeInterop.blue(end);
                if (fraction < 0.0F) {
                    fraction = 0.0F;
                }
                if (fraction > 1.0F) {
                    fraction = 1.0F;
                }
                float red = MathHelpersKt.lerp(startRed, endRed, fraction);
                float green = MathHelpersKt.lerp(startGreen, endGreen, fraction);
                float blue = MathHelpersKt.lerp(startBlue, endBlue, fraction);
                float alpha = MathHelpersKt.lerp(startAlpha, endAlpha, fraction);
                // Each color channel is converted to half-float bits before being packed into the color value
                int redBits = Float.floatToRawIntBits(red);
                // Rebases the exponent from bias 127 to 15 by subtracting 112 and cuts the 23-bit
                // mantissa to 10 bits, using bit 12 to round; for example, 1.0f with bits
                // 0x3F800000 gives exponent 15, mantissa 0 and half 0x3C00.
                int redSign = redBits >>> 31;
                int redExponent = redBits >>> 23 & 0xff;
                int redMantissa = redBits & 0x7fffff;
                int redHalfMantissa;
                int redHalf;
                // Exponent 255 marks infinity or NaN; a NaN keeps a nonzero mantissa by setting
                // bit 9.
                if (redExponent == 255) {
                    redHalfMantissa = redMantissa != 0 ? 512 : 0;
                    redExponent = 31;
                    redHalf = redHalfMantissa | (redSign << 15 | redExponent << 10);
                } else {
                    redExponent -= 112;
                    if (redExponent >= 31) {
                        redHalfMantissa = 0;
                        redExponent = 49;
                        redHalf = redHalfMantissa | (redSign << 15 | redExponent << 10);
                    } else if (redExponent <= 0) {
                        if (redExponent >= -10) {
                            int redShifted = (redMantissa | 0x800000) >> 1 - redExponent;
                            redHalfMantissa = ((redShifted & 0x1000) != 0 ? redShifted + 8192 : redShifted) >> 13;
                            redExponent = 0;
                        } else {
                            redHalfMantissa = 0;
                            redExponent = 0;
                        }
                        redHalf = redHalfMantissa | (redSign << 15 | redExponent << 10);
                    } else {
                        redHalfMantissa = redMantissa >> 13;
                        if ((redBits & 0x1000) != 0) {
                            // Adding 1 after the fields are joined lets a mantissa carry roll into
                            // the exponent.
                            redHalf = (redExponent << 10 | redHalfMantissa) + 1 | redSign << 15;
                        } else {
                            redHalf = redHalfMantissa | (redSign << 15 | redExponent << 10);
                        }
                    }
                }
                short redShort = (short) redHalf;
                // Green repeats the same conversion as red.
                int greenBits = Float.floatToRawIntBits(green);
                int greenSign = greenBits >>> 31;
                int greenExponent = greenBits >>> 23 & 0xff;
                int greenMantissa = greenBits & 0x7fffff;
                int greenHalfMantissa;
                int greenHalf;
                if (greenExponent == 255) {
                    greenHalfMantissa = greenMantissa != 0 ? 512 : 0;
                    greenExponent = 31;
                    greenHalf = greenHalfMantissa | (greenSign << 15 | greenExponent << 10);
                } else {
                    greenExponent -= 112;
                    if (greenExponent >= 31) {
                        greenHalfMantissa = 0;
                        greenExponent = 49;
                        greenHalf = greenHalfMantissa | (greenSign << 15 | greenExponent << 10);
                    } else if (greenExponent <= 0) {
                        if (greenExponent >= -10) {
                            int greenShifted = (greenMantissa | 0x800000) >> 1 - greenExponent;
                            greenHalfMantissa = ((greenShifted & 0x1000) != 0 ? greenShifted + 8192 : greenShifted) >> 13;
                            greenExponent = 0;
                        } else {
                            greenHalfMantissa = 0;
                            greenExponent = 0;
                        }
                        greenHalf = greenHalfMantissa | (greenSign << 15 | greenExponent << 10);
                    } else {
                        greenHalfMantissa = greenMantissa >> 13;
                        if ((greenBits & 0x1000) != 0) {
                            greenHalf = (greenExponent << 10 | greenHalfMantissa) + 1 | greenSign << 15;
                        } else {
                            greenHalf = greenHalfMantissa | (greenSign << 15 | greenExponent << 10);
                        }
                    }
                }
                short greenShort = (short) greenHalf;
                // Blue repeats it too, but keeps its exponent in halfExponent.
                int blueBits = Float.floatToRawIntBits(blue);
                int blueSign = blueBits >>> 31;
                int blueExponent = blueBits >>> 23 & 0xff;
                int blueMantissa = blueBits & 0x7fffff;
                int blueHalfMantissa;
                int blueHalf;
                if (blueExponent == 255) {
                    if (blueMantissa != 0) {
                        halfExponent = 512;
                    }
                    blueHalfMantissa = halfExponent;
                    halfExponent = 31;
                    blueHalf = blueHalfMantissa | (halfExponent << 10 | blueSign << 15);
                } else {
                    blueExponent -= 112;
                    if (blueExponent >= 31) {
                        blueHalfMantissa = 0;
                        halfExponent = 49;
                        blueHalf = blueHalfMantissa | (halfExponent << 10 | blueSign << 15);
                    } else if (blueExponent <= 0) {
                        if (blueExponent >= -10) {
                            int blueShifted = (blueMantissa | 0x800000) >> 1 - blueExponent;
                            blueHalfMantissa = ((blueShifted & 0x1000) != 0 ? blueShifted + 8192 : blueShifted) >> 13;
                        } else {
                            blueHalfMantissa = 0;
                        }
                        blueHalf = blueHalfMantissa | (halfExponent << 10 | blueSign << 15);
                    } else {
                        blueHalfMantissa = blueMantissa >> 13;
                        if ((blueBits & 0x1000) != 0) {
                            blueHalf = (blueExponent << 10 | blueHalfMantissa) + 1 | blueSign << 15;
                        } else {
                            halfExponent = blueExponent;
                            blueHalf = blueHalfMantissa | (halfExponent << 10 | blueSign << 15);
                        }
                    }
                }
                // Places the halves at bits 48, 32 and 16, alpha scaled to 10 bits at bits 6 to
                // 15, and the Oklab space id in the low 6 bits, then converts to endColor's space;
                // for example, alpha 0.5 becomes 512.
                ComposeInterop.fillRect(session,
                        ComposeInterop.convert(((short) blueHalf & 0xffffL) << 16 | ((redShort & 0xffffL) << 48 | (greenShort & 0xffffL) << 32)
                        | ((int) (Math.max(0.0F, Math.min(alpha, 1.0F)) * 1023.0F + 0.5F) & 0x3ffL) << 6
                        | ComposeInterop.colorSpaceId(mixingSpace) & 0x3fL, ComposeInterop.colorSpaceOf(endColor)), 1.0F);
                return unit;
            }
            case 9: {
                BackdropEffectScope effectState = (BackdropEffectScope) obj;
                float intensity = host.intensity();
                // The blur radius goes from 8 dp at intensity 0 down to 0 at intensity 1, while
                // the lens, on API 33 and above, grows with intensity.
                ComposeInterop.blur(effectState, (1.0F - intensity) * (effectState.getDensity() * 8.0F));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    float density = effectState.getDensity();
                    LensKt.lens(effectState, 5.0F * density * intensity, density * 10.0F * intensity, false, true);
                }
                return unit;
            }
            case 10: {
                GraphicsLayerScope layer = (GraphicsLayerScope) obj;
                layer.setScaleX(((Number) host.scaleXState.getValue()).floatValue());
                layer.setScaleY(((Number) host.scaleYState.getValue()).floatValue());
                // Uses the same stretch mapping as kind 4, but divided by 50; for example, a
                // stretch state of 10 gives 0.2, so scaleX is divided by 0.85 and scaleY is
                // multiplied by 0.95.
                float stretch = ((Number) host.stretchState.getValue()).floatValue() / 50.0F;
                float scaleX = layer.getScaleX();
                float xStretch = 0.75F * stretch;
                if (xStretch < -0.2F) {
                    xStretch = -0.2F;
                }
                layer.setScaleX(scaleX / (1.0F - (xStretch > 0.2F ? 0.2F : xStretch)));
                float scaleY = layer.getScaleY();
                float yStretch = stretch * 0.25F;
                if (!(yStretch < -0.2F)) {
                    clampedStretch = yStretch;
                }
                layer.setScaleY((1.0F - (!(clampedStretch > 0.2F) ? clampedStretch : stretchLimit)) * scaleY);
                return unit;
            }
            default: {
                DrawScope session = (DrawScope) obj;
                // Any kind above 10 or below 0 lands here: white passed through withAlpha with 1 -
                // intensity, reaching 0 at full intensity.
                ComposeInterop.fillRect(session, ComposeInterop.withAlpha(1.0F - host.intensity(), ComposeInterop.WHITE), 1.0F);
                return unit;
            }
        }
    }
}
