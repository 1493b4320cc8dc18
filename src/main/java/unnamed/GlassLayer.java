package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;

import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LiquidGlassRenderer;

/**
 * One glass panel: a {@link RenderNode} that records the panel's wallpaper crop
 * under a blur/refraction {@link RenderEffect}, plus an edge highlight overlay
 * and tint colors drawn on top of it.
 */
public final class GlassLayer {

    // Geometry the layer was built for; compared in glassRenderNodeCurrent.
    public final Rect frame;
    /**
     * Unlike the rest of the geometry this field is not final. glassRenderNodeCurrent compares it
     * exactly against the placement's scale.
     */
    public float scale;
    public final int windowX;
    public final int windowY;
    public final int windowWidth;
    /**
     * Width and height are taken from the frame once, at construction.
     */
    public final int width;
    public final int height;
    public final float cornerRadius;
    public final RenderNode renderNode;
    /** Edge highlight overlay, baked once; null when no edge is drawn. */
    public final Bitmap overlayBitmap;
    public final int tintColor;
    public final int darkLightColor;

    /** The wallpaper bitmap this recording was rendered for, plus the translate used. */
    public Bitmap cachedBitmap;
    /**
     * Generation id of cachedBitmap at the last recording. A change means the same bitmap object
     * was modified in place, so update re-records.
     */
    public int cachedGeneration;
    public float cachedDx;
    public float cachedDy;
    public float cachedScroll;

    /**
     * Reused by every draw call so drawing allocates no RectF.
     */
    public final RectF localBounds = new RectF();
    /**
     * Once set, draw and update do nothing and glassRenderNodeCurrent returns false.
     */
    public boolean released;

    public GlassLayer(
            Rect frame,
            float scale,
            int windowX,
            int windowY,
            int windowWidth,
            float cornerRadius,
            RenderNode renderNode,
            Bitmap overlayBitmap,
            int tintColor,
            int darkLightColor) {
        this.frame = frame;
        this.scale = scale;
        this.windowX = windowX;
        this.windowY = windowY;
        this.windowWidth = windowWidth;
        this.width = frame.width();
        this.height = frame.height();
        this.cornerRadius = cornerRadius;
        this.renderNode = renderNode;
        this.overlayBitmap = overlayBitmap;
        this.tintColor = tintColor;
        this.darkLightColor = darkLightColor;
    }

    /**
     * Whether this layer was built for exactly the given placement and corner
     * radius, so it can be reused instead of rebuilt.
     */
    public boolean glassRenderNodeCurrent(PanelPlacement p, float radiusParam, float density) {
        if (released) return false;
        // All comparisons are exact, and Float.compare is used for the scale. Any change in
        // placement therefore forces a rebuild.
        if (windowY != p.windowY || !frame.equals(p.bounds) || Float.compare(scale, p.scale) != 0
                || windowX != p.windowX || windowWidth != p.windowWidth) return false;
        // Same clamp as in forRegion, so equal inputs give a bit-identical radius. For example, 16
        // at density 2.75 gives 44.
        float r = Math.max(0f, radiusParam * density);
        return Float.compare(cornerRadius, r) == 0;
    }

    /**
     * Renders the given bitmap once through the glass effect into a new bitmap,
     * adds the edge highlight and, if asked, the tint colors, and cuts it to the
     * rounded shape. Returns null for a missing or empty source.
     */
    public static Bitmap bake(
            Context ctx,
            Bitmap source,
            BlurConfig bc,
            float density,
            float radiusParam,
            String shaderSource,
            float edgeWidthDp,
            int edgeAlpha,
            Boolean borderCut,
            boolean drawTint
    ) {
        if (source == null) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        if (w <= 0 || h <= 0) return null;

        // A negative radius parameter clamps to square corners.
        float cornerRadius = Math.max(0f, radiusParam * density);

        RenderNode node = new RenderNode("GlassBake");
        node.setPosition(0, 0, w, h);
        RenderEffect re = createShaderEffect(shaderSource, bc, density, w, h, cornerRadius);
        if (re != null) node.setRenderEffect(re);

        Canvas recording = node.beginRecording(w, h);
        try {
            recording.drawBitmap(source, 0f, 0f, null);
        } finally {
            // Ending the recording in finally means the node is never left mid-recording when the
            // draw throws.
            node.endRecording();
        }

        Bitmap result;
        try {
            result = LiquidGlassRenderer.renderNodeToBitmap(node, w, h);
        } finally {
            // The node serves only this bake, so its display list is freed even when rendering
            // throws.
            node.discardDisplayList();
        }
        if (result == null) return null;

        // The overlays below need a mutable bitmap to draw into.
        if (!result.isMutable()) {
            Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
            // The immutable original is recycled once the mutable copy replaces it.
            result.recycle();
            result = copy;
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        RectF bounds = new RectF(0f, 0f, w, h);

        Bitmap edge = createEdgeGlow(ctx, w, h, cornerRadius, density, edgeWidthDp, edgeAlpha, borderCut);
        if (edge != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // PLUS only adds light, so the edge brightens the glass and never darkens it.
            paint.setBlendMode(BlendMode.PLUS);
            canvas.drawBitmap(edge, 0f, 0f, paint);
            edge.recycle();
        }

        // Drawn in the same order as draw(): the dark/light color first, then the tint over it. A
        // color of 0 is skipped.
        if (drawTint) {
            int darkLight = bc.getDarkLightColor();
            int tint = bc.getTintColor();
            if (darkLight != 0) {
                paint.reset(); paint.setAntiAlias(true); paint.setColor(darkLight);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
            if (tint != 0) {
                paint.reset(); paint.setAntiAlias(true); paint.setColor(tint);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
        }
        return LiquidGlassRenderer.cutToRoundedShape(result, cornerRadius, "bake");
    }

    /**
     * The blur effect from the config, with the refraction shader chained on top
     * when a shader source is given and the platform supports runtime shaders.
     * Falls back to the plain blur (or null) if the shader cannot be built.
     */
    public static RenderEffect createShaderEffect(
            String shaderSource,
            BlurConfig bc,
            float density,
            int w,
            int h,
            float cornerRadius
    ) {
        float blurRadius = Math.max(0f, bc.blurRadius);
        // Radii at or below 0.01 produce no blur effect at all.
        RenderEffect blur = blurRadius > 0.01f
                ? RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP)
                : null;
        // RuntimeShader needs API 33. Below that, or without a shader source, only the blur is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || shaderSource == null) return blur;
        try {
            GlassShaderHelper.init();
            RuntimeShader shader = GlassShaderHelper.createShader(shaderSource);
            GlassShaderHelper.setSize(shader, new float[]{w, h});
            GlassShaderHelper.setOffsets(shader, new float[]{0f, 0f});
            GlassShaderHelper.setCornerRadii(shader, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            GlassShaderHelper.setRefractionHeight(shader, bc.refractionHeight * density);
            // The offset is negated before it goes to the shader.
            GlassShaderHelper.setRefractionAmount(shader, -(bc.refractionOffset * density));
            GlassShaderHelper.clearDepthEffect(shader);
            RenderEffect shaderEffect = GlassShaderHelper.createContentShaderEffect(shader);
            // The refraction shader runs on the already blurred content.
            return blur != null ? RenderEffect.createChainEffect(shaderEffect, blur) : shaderEffect;
        } catch (Exception e) {
            LogHelper.logErrorWithMessage(e, new StringBuilder("Shader effect failed, falling back to blur: "), "GlassPanel");
            return blur;
        }
    }

    /**
     * Bakes the panel's edge highlight: a thin border when border cut is on,
     * otherwise a soft inner glow. A negative width or alpha means the configured
     * value. Returns null when there is no edge to draw.
     */
    public static Bitmap createEdgeGlow(
            Context ctx,
            int w,
            int h,
            float cornerRadius,
            float density,
            float edgeWidthDp,
            int edgeAlpha,
            Boolean borderCut
    ) {
        // An explicit borderCut wins. Null means the stored setting is used.
        if (borderCut != null ? borderCut : BlurConfig.isBorderCut(ctx)) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The stroke is 0.8dp but never thinner than 1px. Density 1 gives 1px and density 3
            // gives 2.4px.
            float stroke = Math.max(0.8f * density, 1f);
            // The rect is inset by half the stroke so the whole line stays inside the bitmap. The
            // radius shrinks by the same amount to keep the curve concentric.
            float inset = stroke / 2f;
            float radius = Math.max(0f, cornerRadius - inset);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            float fw = w, fh = h;
            int[] colors = {0x40FFFFFF, 0x80FFFFFF, 0x40FFFFFF, 0x20FFFFFF, 0x40FFFFFF,
                    0x80FFFFFF, 0x40FFFFFF, 0x20FFFFFF, 0x40FFFFFF};
            paint.setShader(new SweepGradient(fw / 2f, fh / 2f, colors,
                    new float[]{0f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1f}));
            canvas.drawRoundRect(new RectF(inset, inset, fw - inset, fh - inset), radius, radius, paint);
            return bitmap;
        }

        // Negative (or NaN) width and negative alpha fall back to the settings.
        if (!(edgeWidthDp >= 0f)) edgeWidthDp = BlurConfig.getEdgeWidthDp(ctx);
        if (edgeAlpha < 0) edgeAlpha = BlurConfig.getEdgeAlpha(ctx);
        // A zero width or zero alpha draws nothing and returns null. The negated test also rejects
        // NaN.
        if (!(edgeWidthDp <= 0f) && edgeAlpha > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            float halfMin = Math.min(w, h) / 2f;
            // The radius is clamped to half the shorter side, the largest a round rect can use.
            float radius = Math.min(Math.max(cornerRadius, 0f), halfMin);
            float stroke = Math.max(edgeWidthDp * density, 1f);
            // Keep the glow narrow on small or sharply rounded panels.
            float cap = Math.min(radius * 0.5f, Math.min(w, h) * 0.1f);
            // A cap of 1px or less is ignored, so tiny panels keep the uncapped stroke. For
            // example, at 200x100 with radius 20, the cap is min(10, 10) = 10.
            if (cap > 1f) stroke = Math.min(stroke, cap);

            Path clip = new Path();
            float fw = w, fh = h;
            clip.addRoundRect(new RectF(0f, 0f, fw, fh), radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);

            // Edge alpha is a percentage.
            float alpha = edgeAlpha / 100f * 255f;
            // An alpha of 50 gives 127.5, which rounds to 0x80 for the bright stop. The mid stop
            // is 0x5A.
            int bright = Math.round(alpha) << 24 | 0xFFFFFF;
            int mid = Math.round(alpha * 0.707f) << 24 | 0xFFFFFF;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            // Doubled because half the stroke lies outside the clip.
            paint.setStrokeWidth((float) Math.ceil(Math.min(stroke, halfMin)) * 2f);
            // The sweep starts at 3 o'clock and turns clockwise. Brightest stops therefore sit at
            // bottom-right and top-left, and fully clear stops at bottom-left and top-right.
            int[] colors = {mid, bright, mid, 0x00FFFFFF, mid, bright, mid, 0x00FFFFFF, mid};
            paint.setShader(new SweepGradient(fw / 2f, fh / 2f, colors,
                    new float[]{0f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1f}));
            // The blur radius is half the stroke, at least 0.5.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(stroke / 2f, 0.5f), BlurMaskFilter.Blur.NORMAL));
            canvas.drawRoundRect(new RectF(0f, 0f, fw, fh), radius, radius, paint);
            canvas.restore();
            return bitmap;
        }
        return null;
    }

    /**
     * Builds the layer for one region, reading its geometry from the placement
     * and its look from the config. Returns null for an empty frame.
     */
    public static GlassLayer forRegion(
            Context ctx,
            PanelPlacement p,
            BlurConfig bc,
            float density,
            float radiusParam,
            String shaderSource
    ) {
        Rect frame = p.bounds;
        int w = frame.width();
        int h = frame.height();
        // An empty frame yields no layer.
        if (w <= 0 || h <= 0) return null;

        float cornerRadius = Math.max(0f, radiusParam * density);

        RenderNode node = new RenderNode("GlassPanel");
        node.setPosition(0, 0, w, h);

        RenderEffect re = createShaderEffect(shaderSource, bc, density, w, h, cornerRadius);
        if (re != null) node.setRenderEffect(re);
        // The outline clip is only set for rounded corners. Square panels are clipped by the node
        // bounds alone.
        if (cornerRadius > 0f) {
            Outline outline = new Outline();
            outline.setRoundRect(0, 0, w, h, cornerRadius);
            outline.setAlpha(1f);
            node.setOutline(outline);
            node.setClipToOutline(true);
        }

        // Edge overlay with the configured width and alpha.
        Bitmap overlayBitmap = createEdgeGlow(ctx, w, h, cornerRadius, density,
                -1f, -1, null);
        // Colors are read from the config once here. glassRenderNodeCurrent does not compare them,
        // so a color change alone does not invalidate the layer.
        return new GlassLayer(frame, p.scale, p.windowX, p.windowY, p.windowWidth, cornerRadius, node, overlayBitmap,
                bc.getTintColor(), bc.getDarkLightColor());
    }

    // --- draw ----------------------------------------------------------------

    /**
     * Draws this layer at its frame, shifted horizontally by {@code canvasTx}.
     * The recorded content is in panel-local coordinates; the translate is
     * applied only here.
     */
    public void draw(RecordingCanvas canvas, Paint paint, float canvasTx) {
        if (released) return;
        canvas.save();
        canvas.translate(frame.left + canvasTx, frame.top);

        // Order: glass effect, PLUS edge overlay, dark/light color, then tint. This matches
        // bake().
        canvas.drawRenderNode(renderNode);
        float w = width, h = height;
        RectF bounds = localBounds;
        bounds.set(0, 0, w, h);

        // Edge highlight added on top of the effect.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setBlendMode(BlendMode.PLUS);
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        }

        float cr = cornerRadius;
        if (darkLightColor != 0) {
            paint.reset(); paint.setAntiAlias(true); paint.setColor(darkLightColor);
            canvas.drawRoundRect(bounds, cr, cr, paint);
        }
        if (tintColor != 0) {
            paint.reset(); paint.setAntiAlias(true); paint.setColor(tintColor);
            canvas.drawRoundRect(bounds, cr, cr, paint);
        }
        canvas.restore();
    }

    /** Whether the frame, shifted by {@code canvasTx}, overlaps a view of the given width. */
    public boolean isVisible(int viewWidth, float canvasTx) {
        // Both tests are strict, so a frame that exactly touches a view edge counts as not
        // visible.
        return frame.left + canvasTx < viewWidth && frame.right + canvasTx > 0f;
    }

    // --- bitmap transitions --------------------------------------------------

    /**
     * Re-records the wallpaper crop when the bitmap, its generation, the
     * translate or the scroll offset changes, or the display list is gone.
     * Returns whether it re-recorded.
     */
    public boolean update(Bitmap bitmap, float dx, float dy, float scrollOffset) {
        if (released) return false;
        // The bitmap must be non-null.
        int gen = bitmap.getGenerationId();
        if (bitmap == cachedBitmap && gen == cachedGeneration
                && Float.compare(dx, cachedDx) == 0 && Float.compare(dy, cachedDy) == 0
                && Float.compare(scrollOffset, cachedScroll) == 0
                && renderNode.hasDisplayList()) {
            return false;
        }
        // Cleared before recording, so a throw mid-recording leaves the cache invalid and the next
        // call records again.
        cachedBitmap = null;
        Canvas cr = renderNode.beginRecording(width, height);
        try {
            // Bitmap point (frame.left + scroll - dx, frame.top - dy) lands at the panel origin.
            // With left 100, scroll 50 and dx 0, the bitmap is drawn at x = -150.
            cr.drawBitmap(bitmap, dx - (frame.left + scrollOffset), dy - frame.top, null);
        } finally {
            renderNode.endRecording();
        }
        cachedBitmap = bitmap;
        cachedGeneration = gen;
        cachedDx = dx;
        cachedDy = dy;
        cachedScroll = scrollOffset;
        return true;
    }

    // --- lifecycle -----------------------------------------------------------

    /** Drops the recording and recycles the overlay bitmap. */
    public void release() {
        // Safe to call repeatedly; only the first call does anything.
        if (released) return;
        released = true;
        cachedBitmap = null;
        renderNode.discardDisplayList();
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) overlayBitmap.recycle();
    }
}
