package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.GlassShaderHelper;
import unnamed.WidgetHelpers;

public class LiquidGlassRenderer {

    private static final String TAG = "LiquidGlassRenderer";


    /**
     * Both caches are filled without a lock; concurrent first calls may each read the resource,
     * and the last write wins.
     */
    private static volatile String shaderCode;
    private static volatile String bakeShaderCode;

    // Frame-acquire retry timings
    private static final int ACQUIRE_ATTEMPTS = 12;
    /**
     * 12 attempts of 3 ms each means polling gives up after about 36 ms.
     */
    private static final int ACQUIRE_WAIT_MS  = 3;

    /**
     * Loads and caches the raw AGSL shader code from {@code R.raw.liquidglass_kyant}.
     */
    public static String loadShaderCode(Context context) {
        // A failed load leaves the cache null, so the next call tries the resource again.
        if (shaderCode != null) return shaderCode;
        try {
            InputStream is = context.getResources().openRawResource(R.raw.liquidglass_kyant);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine() strips line breaks; re-adding them keeps a shader line comment from
                // swallowing the code that follows it.
                sb.append(line).append('\n');
            }
            reader.close();
            is.close();
            shaderCode = sb.toString();
            return shaderCode;
        } catch (IOException e) {
            Log.e(TAG, "Failed to load shader: " + e.getMessage());
            return null;
        } catch (Exception e) {
            // Resource missing at runtime — treat as a load failure.
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Shader resource not found: "), TAG);
            return null;
        }
    }

    /**
     * Returns the shader code patched for offscreen baking: a strict
     * inside-content check, a zero-safe {@code normalize()} and content
     * sampling clamped to the bitmap bounds. The result is cached.
     */
    public static String loadBakeShaderCode(Context context) {
        if (bakeShaderCode != null) return bakeShaderCode;
        String raw = loadShaderCode(context);
        if (raw == null) return null;

        // String.replace() substitutes every occurrence and does nothing when a pattern is absent.
        // Step 2 must run before step 4, or the injected name "safeNormalize(" would itself become
        // "safesafeNormalize(". Step 3 keeps samples on pixel centers: for a 100 px wide bitmap, x
        // is clamped to 0.5..99.5.
        String out = raw
                // 1. Strict inside-content predicate.
                .replace("cornerCoord.x >= 0.0 || cornerCoord.y >= 0.0",
                        "cornerCoord.x > 0.0 || cornerCoord.y > 0.0")
                // 2. Zero-safe normalize at every call site.
                .replace("normalize(", "safeNormalize(")
                // 3. Clamp content sampling coordinates to the bitmap bounds.
                .replace("content.eval(refractedCoord)",
                        "content.eval(clamp(refractedCoord, float2(0.5), size - float2(0.5)))")
                // 4. Inject safeNormalize helper before radiusAt().
                .replace("float radiusAt(float2 coord, float4 radii) {",
                        "float2 safeNormalize(float2 v) {\n" +
                        "    return v / max(length(v), 0.0001);\n" +
                        "}\n\n" +
                        "float radiusAt(float2 coord, float4 radii) {");

        // Cached even if none of the patterns matched, so the raw code is then reused unchanged.
        bakeShaderCode = out;
        return bakeShaderCode;
    }

    /**
     * Renders {@code source} through the Liquid Glass pipeline at
     * {@code destW x destH}. Returns {@code source} unchanged if it is null or
     * the size is not positive; below API 33 or on shader failure a stack blur
     * is used instead.
     */
    public static Bitmap render(
            Context       context,
            Bitmap        source,
            int           destW,
            int           destH,
            BlurConfig    config,
            float         density
    ) {
        return render(context, source, destW, destH, config, density, /*cornerDp=*/-1f);
    }

    /**
     * Same pipeline but uses {@code cornerDp} (if {@code >= 0}) instead of
     * {@link BlurConfig#cornerRadius}.
     */
    public static Bitmap render(
            Context       context,
            Bitmap        source,
            int           destW,
            int           destH,
            BlurConfig    config,
            float         density,
            float         cornerDp
    ) {
        return render(context, source, destW, destH, config, density, cornerDp,
                -1f, -1, /*forLive=*/false);
    }

    /**
     * Same pipeline with a forced edge and overlays applied.
     */
    public static Bitmap render(
            Context       context,
            Bitmap        source,
            int           destW,
            int           destH,
            BlurConfig    config,
            float         density,
            float         cornerDp,
            float         forcedEdgeDp,
            int           forcedEdgeAlpha
    ) {
        return render(context, source, destW, destH, config, density, cornerDp,
                forcedEdgeDp, forcedEdgeAlpha, /*forLive=*/true);
    }

    /**
     * Full variant: {@code forcedEdgeDp}/{@code forcedEdgeAlpha} (if both are
     * {@code >= 0}) replace the configured edge; {@code forLive} also draws the
     * dark/light and tint overlays.
     */
    public static Bitmap render(
            Context       context,
            Bitmap        source,
            int           destW,
            int           destH,
            BlurConfig    config,
            float         density,
            float         cornerDp,
            float         forcedEdgeDp,
            int           forcedEdgeAlpha,
            boolean       forLive
    ) {
        // A null source comes back as null, and nothing is drawn for an empty size.
        if (source == null || destW <= 0 || destH <= 0) return source;

        // Corner radius can't exceed half of the short side.
        float effectiveCornerDp = Math.min(
                cornerDp >= 0f ? cornerDp : config.cornerRadius,
                Math.min(destW, destH) / (2f * density));
        // Example: 300x150 px at density 3 caps the corner at 150 / 6 = 25 dp, which is 75 px.
        float radiusPx = effectiveCornerDp * density;

        // AGSL (RuntimeShader) = API 33 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Passes the already capped dp value; renderWithShader caps it again in pixels.
                Bitmap shaderResult = renderWithShader(
                        context, source, destW, destH, config, density,
                        effectiveCornerDp);
                // A null result falls through to the stack blur, the same as an exception does.
                if (shaderResult != null) {
                    Log.d(TAG, "Shader render OK: " + destW + "x" + destH);
                    // Overlays go first and the rim goes on top so it is not tinted; applyEdge
                    // then cuts everything to the rounded shape.
                    return applyEdge(context,
                            forLive ? applyOverlays(shaderResult, config, radiusPx) : shaderResult,
                            radiusPx, density, forcedEdgeDp, forcedEdgeAlpha);
                }
            } catch (Exception e) {
                Log.w(TAG, "Shader render failed, falling back to stack blur: " + e.getMessage(), e);
            }
        }

        Log.d(TAG, "Using stack blur fallback");
        Bitmap blurred = WallpaperBlurHelper.blurBitmap(
                source, destW, destH, config.getWidgetBlurRadius(), radiusPx);

        return applyEdge(context,
                forLive ? applyOverlays(blurred, config, radiusPx) : blurred,
                radiusPx, density, forcedEdgeDp, forcedEdgeAlpha);
    }

    /**
     * Draws the rim (the forced values if both are {@code >= 0}, otherwise the
     * configured edge style) and cuts the result to the rounded shape.
     */
    private static Bitmap applyEdge(Context context, Bitmap bmp, float cornerPx, float density,
            float forcedEdgeDp, int forcedEdgeAlpha) {
        Bitmap edged;
        // Forced values win only when both are non-negative; overloads that pass -1 fall back to
        // the configured style.
        if (forcedEdgeDp >= 0f && forcedEdgeAlpha >= 0) {
            edged = drawKyantHighlight(bmp, cornerPx, density, forcedEdgeDp, forcedEdgeAlpha);
        } else if (BlurConfig.isBorderCut(context)) {
            edged = drawGlassEdges(bmp, cornerPx, density, true);
        } else {
            edged = drawKyantHighlight(bmp, cornerPx, density,
                    BlurConfig.getEdgeWidthDp(context), BlurConfig.getEdgeAlpha(context));
        }
        // The cut runs last so anything drawn outside the rounded corners is trimmed; a radius of
        // 0 or less skips it.
        return cutToRoundedShape(edged, cornerPx, "renderer");
    }

    private static Bitmap applyOverlays(Bitmap in, BlurConfig config, float radiusPx) {
        if (in == null) return null;

        int darkLightColor = config.getDarkLightColor();
        int tintColor      = config.getTintColor();
        // With nothing to draw, the input is returned as is, without a mutable copy.
        if (darkLightColor == Color.TRANSPARENT && tintColor == Color.TRANSPARENT) return in;

        Bitmap bmp = in;
        if (!bmp.isMutable()) {
            Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
            // The immutable input is recycled, so callers must use only the returned bitmap.
            bmp.recycle();
            bmp = copy;
        }

        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF bounds = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        float r = Math.max(0f, radiusPx);

        if (darkLightColor != Color.TRANSPARENT) {
            p.setColor(darkLightColor);
            // Drawn with normal alpha blending, dark/light first and the tint on top of it.
            canvas.drawRoundRect(bounds, r, r, p);
        }
        if (tintColor != Color.TRANSPARENT) {
            p.setColor(tintColor);
            canvas.drawRoundRect(bounds, r, r, p);
        }
        return bmp;
    }

    // Masks the bitmap to a rounded rect in a new bitmap and recycles the input.
    private static Bitmap applyRoundedCorners(Bitmap in, float radiusPx) {

        int w = in.getWidth(), h = in.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setFilterBitmap(true);
        // The opaque shape is drawn first; SRC_IN then keeps the bitmap only where the shape has
        // alpha, with partial alpha on the anti-aliased corner curves.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radiusPx, radiusPx, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(in, 0, 0, p);
        // The input is always recycled, so callers must drop their reference to it.
        in.recycle();
        return out;
    }

    /**
     * Cuts {@code src} to a rounded shape with the given radius in device pixels,
     * leaving the corners outside the shape transparent. Works on a mutable
     * ARGB_8888 bitmap (copying {@code src} if needed) and returns it; on
     * failure returns {@code src}.
     */
    public static Bitmap cutToRoundedShape(Bitmap src, float radiusPx, String tag) {
        // A radius of 0 or less returns src untouched, possibly immutable or in another config.
        if (src == null || radiusPx <= 0f) {
            Log.i(TAG, "shape cut skipped (" + tag + "): corner=" + radiusPx + "px bmp="
                    + (src == null ? "null" : "ok"));
            return src;
        }
        try {
            Bitmap bmp = src;
            // Drawing needs a mutable ARGB_8888 target.
            if (!bmp.isMutable() || bmp.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
                if (copy != null) {
                    // The original is recycled only when a distinct copy was made.
                    if (copy != src) src.recycle();
                    bmp = copy;
                } else {
                    // If copying fails, the uncut source is returned.
                    return src;
                }
            }
            int w = bmp.getWidth(), h = bmp.getHeight();
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas mc = new Canvas(mask);
            Paint mp = new Paint();
            mp.setAntiAlias(true);
            mp.setColor(0xFF000000);
            mc.drawRoundRect(new RectF(0, 0, w, h), radiusPx, radiusPx, mp);

            Paint ap = new Paint();
            ap.setAntiAlias(true);
            // DST_IN scales each pixel by the mask alpha: opaque inside the rounded rect,
            // transparent in the corners.
            ap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            new Canvas(bmp).drawBitmap(mask, 0, 0, ap);
            mask.recycle();
            Log.i(TAG, "shape cut (" + tag + "): " + w + "x" + h + " corner=" + radiusPx + "px");
            return bmp;
        } catch (Throwable t) {
            Log.w(TAG, "shape cut failed (" + tag + ")", t);
            return src;
        }
    }

    /**
     * Strokes a rounded-rect rim with a sweep gradient. The rect is inset by
     * half the stroke width so the stroke stays inside the bitmap; the
     * gradient is centered on the canvas.
     */
    private static Bitmap drawGlassEdges(
            Bitmap src, float cornerPx, float density, boolean forLive)
    {
        if (src == null) return null;
        // With forLive false, the source is returned untouched.
        if (!forLive)    return src;
        Bitmap bmp = src;
        if (!bmp.isMutable())
        {
            Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = copy;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (w <= 0 || h <= 0) return bmp;

        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Example: density 3 gives a 2.4 px stroke and a 1.2 px inset; density 1 is raised to the
        // 1 px floor, with a 0.5 px inset.
        float strokePx = Math.max(density * 0.8f, 1f);
        float inset    = strokePx / 2f;

        // Shrink the corner radius by the inset so the stroke follows the shape.
        float cornerRadiusPx = Math.max(0f, cornerPx - inset);
        // A stroke is centered on its path, so insetting by half its width keeps it fully inside
        // the bitmap.
        RectF rect = new RectF(inset, inset, w - inset, h - inset);

        paint.setStrokeWidth(strokePx);
        // Sweep gradient, 45° apart: base white, brighter on the diagonals, fainter on the axes.
        int sA = 0x40FFFFFF;     // white α=64
        int sB = 0x80FFFFFF;     // white α=128
        int sM = 0x20FFFFFF;     // white α=32
        int[]   colors    = {sA, sB, sA, sM, sA, sB, sA, sM, sA};
        // Stops fall every 45°. Stops 0, 0.25, 0.5 and 0.75 get sA; 0.125 and 0.625 (opposite
        // diagonals) get sB; 0.375 and 0.875 get sM. The last stop repeats the first so the sweep
        // closes without a seam.
        float[] positions = {0,  .125f, .25f, .375f, .5f, .625f, .75f, .875f, 1f};
        paint.setShader(new SweepGradient(w / 2f, h / 2f, colors, positions));
        canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint);
        return bmp;
    }

    /**
     * Sweep-gradient rim highlight, clipped to the rounded shape, blurred and
     * added onto the bitmap.
     *
     * @param cornerPx  corner radius in pixels.
     * @param density   display density, scales {@code userWidth}.
     * @param userWidth rim width in dp; nothing is drawn if {@code <= 0}.
     * @param alpha     rim intensity, 0-100; nothing is drawn if {@code <= 0}.
     * @return          the bitmap with the highlight (a mutable copy if the source was immutable).
     */
    private static Bitmap drawKyantHighlight(
            Bitmap src, float cornerPx, float density,
            float userWidth, int alpha)
    {
        Bitmap bmp = src;
        if (src == null) return null;
        // Zero or negative width or alpha returns src untouched, even if it is immutable.
        if (userWidth <= 0f || alpha <= 0) return bmp;

        if (!bmp.isMutable()) {
            bmp = src.copy(Bitmap.Config.ARGB_8888, true);
            src.recycle();
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (w <= 0 || h <= 0) return bmp;

        Canvas canvas = new Canvas(bmp);

        float naturalMaxOuterInset = Math.min(w, h) / 2f;
        // The corner radius is clamped to 0..half the short side.
        float cornerRadiusPx = Math.min(Math.max(cornerPx, 0f), naturalMaxOuterInset);

        float stroke = Math.max(userWidth * density, 1f);
        // Example: 2 dp at density 3 is 6 px; a 200x200 bitmap with a 40 px corner allows min(20,
        // 20) = 20 px, so 6 px stays. When the cap is 1 px or less, the stroke is left uncapped.
        float maxStroke = Math.min(cornerRadiusPx * 0.5f, Math.min(w, h) * 0.10f);
        if (maxStroke > 1f) {
            stroke = Math.min(stroke, maxStroke);
        }

        Path clip = new Path();
        clip.addRoundRect(new RectF(0, 0, w, h), cornerRadiusPx,
                cornerRadiusPx, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);

        // 0-100 → 0-255.
        float alphaValue = alpha / 100f * 255f;
        // Example: alpha 50 gives 127.5, rounded to 128 (0x80), for the middle stops and about 90
        // for the edge stops. Alpha is expected in 0..100 so the value fits the top byte.
        int midColor  = (Math.round(alphaValue) << 24) | 0x00FFFFFF;
        int edgeColor = (Math.round(alphaValue * 0.707f) << 24) | 0x00FFFFFF;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        // Doubled: the clip hides the outer half of the stroke.
        p.setStrokeWidth((float) Math.ceil(Math.min(stroke, naturalMaxOuterInset)) * 2f);

        // Fully transparent at 0.375 and 0.875, so two opposite diagonals get no highlight.
        int[] colors = {
                edgeColor, midColor, edgeColor,
                0x00FFFFFF, edgeColor, midColor,
                edgeColor, 0x00FFFFFF, edgeColor
        };
        float[] positions = { 0f, .125f, .25f, .375f, .5f, .625f, .75f, .875f, 1f };

        p.setShader(new SweepGradient(w / 2f, h / 2f, colors, positions));
        // The blur radius is half the stroke, never below 0.5 px, so it stays positive.
        p.setMaskFilter(new BlurMaskFilter(
                Math.max(stroke / 2f, 0.5f), BlurMaskFilter.Blur.NORMAL));
        // ADD brightens the underlying pixels instead of covering them; channels saturate at full.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadiusPx,
                cornerRadiusPx, p);
        // Removes the clip before the bitmap is returned.
        canvas.restore();

        return bmp;
    }

    /**
     * Bakes {@code source} through the shader; returns {@code null} if the
     * shader code is missing or rasterizing fails.
     */
    private static Bitmap renderWithShader(
            Context context,
            Bitmap src,
            int destW,
            int destH,
            BlurConfig config,
            float density,
            float cornerDp
    ) {
        // 1. Scale source to the target size (filtered).
        Bitmap resized = Bitmap.createScaledBitmap(src, destW, destH, true);

        // 2. Compile RuntimeShader
        String shaderCode = loadBakeShaderCode(context);
        // createScaledBitmap may return src itself; only a distinct scaled copy is recycled, since
        // src belongs to the caller.
        if (shaderCode == null) {
            Log.e(TAG, "Failed to load AGSL shader code");
            if (resized != src) resized.recycle();
            return null;
        }
        RuntimeShader shader = GlassShaderHelper.createShader(shaderCode);

        // 3. Configure uniforms (px-scale from dp config).
        float cornerPx     = Math.min(cornerDp * density, Math.min(destW, destH) * 0.5f);
        float refractionPx = config.refractionHeight * density;
        // The refraction offset is negated before being passed as the refraction amount.
        float offsetPx     = -(config.refractionOffset * density);
        // Negative blur radii act as 0.
        float blurR        = Math.max(0f, config.blurRadius);

        GlassShaderHelper.setSize(shader, new float[]{destW, destH});
        // No offset.
        GlassShaderHelper.setOffsets(shader, new float[]{0, 0});
        GlassShaderHelper.applyCornerRadii(shader, new float[]{
                cornerPx, cornerPx, cornerPx, cornerPx
        });
        GlassShaderHelper.applyRefractionHeight(shader, refractionPx);
        GlassShaderHelper.applyRefractionAmount(shader, offsetPx);
        GlassShaderHelper.clearDepthEffect(shader);

        // 4. Chain the shader effect with an optional blur onto the RenderNode.
        RenderEffect shaderEffect = GlassShaderHelper.createContentShaderEffect(shader);
        // createChainEffect(outer, inner) applies inner first, so the content is blurred and the
        // shader then refracts the blurred image. Radii of 0.01 or less skip the blur.
        RenderEffect finalEffect = (blurR > 0.01f)
                ? RenderEffect.createChainEffect(
                        shaderEffect,
                        RenderEffect.createBlurEffect(blurR, blurR, Shader.TileMode.CLAMP))
                : shaderEffect;

        RenderNode node = new RenderNode("LiquidGlassWidget");
        node.setPosition(0, 0, destW, destH);
        Canvas c = node.beginRecording(destW, destH);
        c.drawBitmap(resized, 0, 0, null);
        node.endRecording();
        node.setRenderEffect(finalEffect);

        // 5. Rasterize the node.
        Bitmap result = renderNodeToBitmap(node, destW, destH);
        // The display list still references resized, so it is discarded before resized is
        // recycled.
        node.discardDisplayList();

        if (resized != src) resized.recycle();

        if (result == null) return null;
        // applyRoundedCorners recycles the unrounded result.
        if (cornerPx > 0f) result = applyRoundedCorners(result, cornerPx);
        return result;
    }

    /**
     * Rasterizes a detached {@link RenderNode} into a mutable CPU {@link Bitmap}
     * via {@link HardwareRenderer} + {@link ImageReader} + {@link HardwareBuffer}.
     * Returns {@code null} on failure.
     */
    public static Bitmap renderNodeToBitmap(RenderNode node, int w, int h) {
        ImageReader reader = null;
        HardwareRenderer renderer = null;
        RenderNode container = null;
        Image image = null;
        try {
            // One buffer slot is enough for a single frame. GPU_COLOR_OUTPUT lets the renderer
            // draw into it, and GPU_SAMPLED_IMAGE lets the wrapped hardware bitmap read it.
            reader = ImageReader.newInstance(
                    w, h,
                    PixelFormat.RGBA_8888,
                    1,
                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE
                            | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);

            renderer = new HardwareRenderer();
            renderer.setSurface(reader.getSurface());

            container = new RenderNode("GlassBitmapRoot");
            container.setPosition(0, 0, w, h);
            Canvas canvas = container.beginRecording(w, h);
            canvas.drawRenderNode(node);
            container.endRecording();

            renderer.setContentRoot(container);
            HardwareRenderer.FrameRenderRequest req = renderer.createRenderRequest();
            // Blocks until the frame is presented, but the image may still reach the reader late,
            // hence the polling below.
            req.setWaitForPresent(true).syncAndDraw();

            image = reader.acquireLatestImage();
            // Poll briefly if the frame has not arrived yet.
            for (int i = 0; image == null && i < ACQUIRE_ATTEMPTS; i++) {
                try { Thread.sleep(ACQUIRE_WAIT_MS); }
                catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
                image = reader.acquireLatestImage();
            }

            if (image == null) {
                Log.e(TAG, "acquireLatestImage returned null after "
                        + (ACQUIRE_ATTEMPTS * ACQUIRE_WAIT_MS) + "ms");
                return null;
            }
            HardwareBuffer hwbuf = image.getHardwareBuffer();
            if (hwbuf == null) {
                Log.e(TAG, "getHardwareBuffer returned null");
                return null;
            }
            Bitmap hw = Bitmap.wrapHardwareBuffer(hwbuf, null);
            // A hardware bitmap is immutable and cannot back a software Canvas, so it is copied;
            // the copy does not depend on the buffer closed below.
            if (hw == null) { hwbuf.close(); return null; }
            // Copy the hardware bitmap into a mutable software one.
            Bitmap copy = hw.copy(Bitmap.Config.ARGB_8888, true);
            hw.recycle();
            hwbuf.close();
            return copy;
        } catch (Exception e) {
            Log.e(TAG, "renderNodeToBitmap failed: " + e.getMessage(), e);
            return null;
        } finally {
            // Release order: the image before the reader that owns it, the renderer detached from
            // its surface before being destroyed, and the reader last since it owns that surface.
            if (image != null) image.close();
            if (renderer != null) {
                renderer.setSurface(null);
                renderer.destroy();
            }
            if (container != null) container.discardDisplayList();
            if (reader != null) reader.close();
        }
    }
}
