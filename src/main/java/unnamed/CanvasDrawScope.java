/*
 * Turns draw calls into canvas operations using reusable fill and stroke paints. DrawParams holds
 * the density, layout direction, target canvas and size that the getters and draw methods read,
 * and it starts from defaults that target EmptyCanvas. Each draw method gets its paint from
 * obtainPaint or paintForStyle. Those methods compare each paint property before setting it, so a
 * cached paint keeps every property the current call does not set. The two paints are created on
 * first use and then shared by every later call with the same style.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Shader;
import androidx.compose.ui.unit.LayoutDirection;
import kotlin.jvm.internal.Intrinsics;

public final class CanvasDrawScope implements Session {

    /**
     * Shared by all the draw methods and getters: canvas is the draw target, density and
     * layoutDirection answer the Session getters.
     */
    public final DrawParams drawParams;
    public final Dispatcher2 drawContext;

    /**
     * Until params.canvas is replaced, draws go to EmptyCanvas, and the size of 0 is passed to
     * brushes in obtainPaint.
     */
    public CanvasDrawScope() {
        Request3 density = AbstractClientBuilder.defaultDensity;
        DrawParams params = new DrawParams();
        params.density = density;
        params.layoutDirection = LayoutDirection.Ltr;
        params.canvas = EmptyCanvas.INSTANCE;
        params.size = 0L;
        this.drawParams = params;
        this.drawContext = new Dispatcher2(this);
    }

    @Override
    public final Dispatcher2 getDrawContext() {
        return drawContext;
    }

    /**
     * If brush is present, it configures the paint for the current size and alpha. Otherwise
     * the shader is cleared, the color is reset to DEFAULT_COLOR and the alpha is set. Color
     * filter, blend mode and bitmap filtering are applied in both cases.
     */
    public final BrushHolder obtainPaint(PreferenceReader brush, ArrayUtils style, float alpha, ActionHandler2 colorFilter, int blendMode, int filterQuality) {
        // The returned paint is the cached one for this style, so callers must not keep it across
        // draws: the next call reconfigures the same object.
        BrushHolder paintForStyle = paintForStyle(style);
        Paint paint = paintForStyle.nativePaint;
        if (brush != null) {
            // The brush, not this method, sets shader, color and alpha here; the color filter,
            // blend mode and filtering below are still applied afterwards.
            brush.applyTo(getSize(), paintForStyle, alpha);
        } else {
            if (((Shader) paintForStyle.shader) != null) {
                paintForStyle.setShader(null);
            }
            // The native ARGB int is converted to the packed long color form so it can be compared
            // with DEFAULT_COLOR.
            long currentColor = DatabaseQueries.fromArgbInt(paint.getColor());
            long defaultColor = ColorValues.DEFAULT_COLOR;
            if (!ColorValues.sameColor(currentColor, defaultColor)) {
                paintForStyle.setColor(defaultColor);
            }
            // Paint alpha is compared as a fraction: 255 gives 1.0, so alpha 1.0 skips the call.
            if (paint.getAlpha() / 255.0f != alpha) {
                paintForStyle.setAlpha(alpha);
            }
        }
        // A null colorFilter clears a filter left by an earlier call, because the comparison
        // treats null as a value.
        if (!Intrinsics.areEqual(paintForStyle.colorFilter, colorFilter)) {
            paintForStyle.setColorFilter(colorFilter);
        }
        if (paintForStyle.blendMode != blendMode) {
            paintForStyle.setBlendMode(blendMode);
        }
        // Filtering is wanted when filterQuality != 0; the flag is changed only when it equals
        // (filterQuality == 0). Example: filterQuality = 1 on an unfiltered paint turns filtering on.
        if (paint.isFilterBitmap() == (filterQuality == 0)) {
            paint.setFilterBitmap(true ^ (filterQuality == 0));
        }
        return paintForStyle;
    }

    /**
     * Null until paintForStyle first sees the matching style; after that the same object is
     * returned and reconfigured on each call.
     */
    public BrushHolder fillPaint;
    public BrushHolder strokePaint;

    /**
     * FillStyle.INSTANCE selects the fill paint (style 0) and any StrokeStyle the stroke paint
     * (style 1), whose width, cap, miter and join are synced to the stroke. Any other style
     * reaches throwCodecException, and the null return is reached only if that call returns.
     */
    public final BrushHolder paintForStyle(ArrayUtils style) {
        if (Intrinsics.areEqual(style, FillStyle.INSTANCE)) {
            BrushHolder paint = this.fillPaint;
            if (paint == null) {
                paint = ObjectUtils.createPaint();
                paint.setStyle(0);
                this.fillPaint = paint;
            }
            return paint;
        }
        if (style instanceof StrokeStyle) {
            BrushHolder paint = this.strokePaint;
            if (paint == null) {
                paint = ObjectUtils.createPaint();
                paint.setStyle(1);
                this.strokePaint = paint;
            }
            Paint paint2 = paint.nativePaint;
            float strokeWidth = paint2.getStrokeWidth();
            StrokeStyle stroke = (StrokeStyle) style;
            float width = stroke.width;
            if (strokeWidth != width) paint2.setStrokeWidth(width);
            // Maps the paint's Cap to the stroke's int codes: BUTT 0, ROUND 1, SQUARE 2; a null
            // cap counts as 0. Example: paint ROUND (1) with stroke.cap 2 sets SQUARE.
            int cap = 0;
            Cap currentCap = paint2.getStrokeCap();
            if (currentCap != null) {
                switch (currentCap) {
                    case BUTT:
                        cap = 0;
                        break;
                    case ROUND:
                        cap = 1;
                        break;
                    case SQUARE:
                        cap = 2;
                        break;
                }
            }
            int strokeStyleCap = stroke.cap;
            if (cap != strokeStyleCap) {
                Cap newCap = Cap.BUTT;
                // A cap code outside 0 to 2 falls back to BUTT; since it can never equal the
                // read-back code, setStrokeCap runs again on every call.
                switch (strokeStyleCap) {
                    case 0:
                        newCap = Cap.BUTT;
                        break;
                    case 1:
                        newCap = Cap.ROUND;
                        break;
                    case 2:
                        newCap = Cap.SQUARE;
                        break;
                }
                paint2.setStrokeCap(newCap);
            }
            float strokeMiter = paint2.getStrokeMiter();
            float strokeStyleMiter = stroke.miter;
            if (strokeMiter != strokeStyleMiter) paint2.setStrokeMiter(strokeStyleMiter);
            // Same mapping for joins: MITER 0, ROUND 1, BEVEL 2, null counts as 0; an unknown
            // stroke join code falls back to MITER below.
            int currentJoin = 0;
            Join join = paint2.getStrokeJoin();
            if (join != null) {
                switch (join) {
                    case MITER:
                        currentJoin = 0;
                        break;
                    case ROUND:
                        currentJoin = 1;
                        break;
                    case BEVEL:
                        currentJoin = 2;
                        break;
                }
            }
            int strokeStyleJoin = stroke.join;
            if (currentJoin != strokeStyleJoin) {
                Join newJoin = Join.MITER;
                switch (strokeStyleJoin) {
                    case 0:
                        newJoin = Join.MITER;
                        break;
                    case 1:
                        newJoin = Join.ROUND;
                        break;
                    case 2:
                        newJoin = Join.BEVEL;
                        break;
                }
                paint2.setStrokeJoin(newJoin);
            }
            return paint;
        }
        ThrowingHelpers.throwCodecException();
        return null;
    }

    @Override
    public final LayoutDirection getLayoutDirection() {
        return this.drawParams.layoutDirection;
    }

    @Override
    public final float getDensity() {
        return this.drawParams.density.getDensity();
    }

    @Override
    public final float getFontScale() {
        return this.drawParams.density.getFontScale();
    }

    @Override
    public final void drawPath(CanvasImage path, ArrayUtils style) {
        // With no brush, obtainPaint resets the paint to DEFAULT_COLOR at full alpha, clears the
        // color filter, uses blend mode 3 and filter quality 1, which turns bitmap filtering on.
        this.drawParams.canvas.drawPath(path, this.obtainPaint(null, style, 1.0f, null, 3, 1));
    }

    @Override
    public final void drawImage(CanvasPath image, PreferenceReader b, float alpha, ArrayUtils style) {
        // The brush b configures the paint from the current size and the given alpha before the
        // picture is drawn.
        this.drawParams.canvas.drawPicture(image, this.obtainPaint(b, style, alpha, null, 3, 1));
    }

    @Override
    public final void drawLine(long start, long end, float alpha, int blendMode) {
        FillStyle style = FillStyle.INSTANCE;

        DrawSink canvas = this.drawParams.canvas;
        // Both are 0.0f, so the rectangle starts at the origin; its far corner is the float in the
        // high 32 bits of end and the float in the low 32 bits. Example: high bits of 10.0f and
        // low bits of 20.0f give the rectangle (0, 0, 10, 20).
        float centerX = Float.intBitsToFloat(0);
        float centerY = Float.intBitsToFloat(0);

        float natW = Float.intBitsToFloat((int) (end >> 32));
        float width = centerX + natW;

        float natH = Float.intBitsToFloat((int) (end & 4294967295L));
        float height = centerY + natH;

        BrushHolder paint = this.paintForStyle(style);

        Paint nativePaint = paint.nativePaint;

        // start is used as the color; its alpha is scaled by alpha, e.g. color alpha 0.8 with
        // alpha 0.5 gives 0.4. At alpha 1.0 the color is kept unchanged.
        if (alpha != 1.0f) {
            start = ColorValues.withAlpha(ColorValues.alphaOf(start) * alpha, start);
        }

        long color = DatabaseQueries.fromArgbInt(nativePaint.getColor());
        if (!ColorValues.sameColor(color, start)) {
            paint.setColor(start);
        }
        // The fill paint may still hold a shader or color filter from an earlier brush draw; both
        // are cleared so that the plain color shows, and bitmap filtering is forced on.
        if (((Shader) paint.shader) != null) {
            paint.setShader(null);
        }
        if (!Intrinsics.areEqual(paint.colorFilter, null)) {
            paint.setColorFilter(null);
        }
        if (paint.blendMode != blendMode) {
            paint.setBlendMode(blendMode);
        }
        if (!nativePaint.isFilterBitmap()) {
            nativePaint.setFilterBitmap(true);
        }
        canvas.drawRect(centerX, centerY, width, height, paint);
    }

    @Override
    public final void drawRoundRect(CanvasImage image, long srcOffset, long srcSize, long colorBinding, float alpha, ActionHandler2 colorFilter, int filterBitmap) {
        FillStyle style = FillStyle.INSTANCE;
        // Uses the fill paint with no brush, the given alpha, color filter and filter quality, and
        // blend mode 3; the offsets, sizes and colorBinding go unchanged to the canvas.
        this.drawParams.canvas.drawImage(image, srcOffset, srcSize, colorBinding, this.obtainPaint(null, style, alpha, colorFilter, 3, filterBitmap));
    }
}
