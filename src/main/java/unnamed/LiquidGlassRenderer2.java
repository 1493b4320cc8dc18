/*
 * Renders a glass effect behind a host view: it records the parent's drawing into a RenderNode,
 * offset so the host's corner sits at the origin, and applies a runtime shader, optionally chained
 * with a blur, as that node's RenderEffect. The constructor loads the shader source from a raw
 * resource and queues a first update on the host view. applySettings records a fresh backdrop on
 * every call, but rebuilds the effect only when a setting differs from its cached copy or dirty is
 * set. updateRenderEffect writes the shader uniforms and decides whether the cached blur can be
 * reused.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.liquidglass.widgets.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LiquidGlassRenderer2 {

    public final View hostView;
    public final View parentView;
    public final Config settings;
    /**
     * Both arrays are reused by each recordBackdrop call to receive window coordinates, so no
     * array is allocated per frame.
     */
    public final int[] backdropLocation = new int[2];
    public final int[] viewLocation = new int[2];

    public final RenderNode renderNode;

    public final RuntimeShader shader;
    /**
     * Forces the next applySettings to rebuild the effect even when every cached value matches; it
     * starts true and is cleared after each rebuild.
     */
    public boolean dirty = true;

    // Cached uniforms
    public float cachedCornerRadius, cachedScale, cachedRefractionHeight, cachedRefractionAmount, cachedContrast,
            cachedWhitePoint, cachedChromaMultiplier, cachedBlurRadius;
    /**
     * cachedBlurSetting keeps the raw configured radius for change detection, while
     * cachedBlurRadius keeps the clamped radius of the last blur actually created.
     */
    public float cachedBlurSetting, cachedChromaticAberration, cachedBlurMix;
    public float cachedTintR, cachedTintG, cachedTintB, cachedTintAlpha;

    // Cached blur
    public android.graphics.RenderEffect blurEffect;
    /**
     * Time of the last blur creation in wall-clock milliseconds, used for the 120 ms refresh rule.
     */
    public long lastBlurTime = 0;

    public LiquidGlassRenderer2(final RoundedFrameLayout hostView, final ViewGroup parentView,
                                final Config settings) {
        super();
        this.hostView = hostView;
        this.parentView = parentView;
        this.settings = settings;

        this.renderNode = new RenderNode("AndroidLiquidGlassView");

        final Resources resources = parentView.getResources();
        try (final InputStream inputStream = resources.openRawResource(R.raw.liquidglass_effect);
             final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            final StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is appended after every line, the last one included, so line structure
                // survives in the shader source.
                stringBuilder.append(line).append('\n');
            }
            this.shader = GlassShaderHelper.createShader(stringBuilder.toString());
        } catch (IOException e) {
            Failures.fail("Error loading shader: 2131886088", e);
            throw null;
        }

        // NaN never compares equal to anything, including itself, so with these values the first
        // applySettings always rebuilds the effect.
        this.cachedCornerRadius = Float.NaN;
        this.cachedScale = Float.NaN;
        this.cachedRefractionHeight = Float.NaN;
        this.cachedRefractionAmount = Float.NaN;
        this.cachedContrast = Float.NaN;
        this.cachedWhitePoint = Float.NaN;
        this.cachedChromaMultiplier = Float.NaN;
        this.cachedBlurRadius = Float.NaN;
        this.cachedBlurSetting = Float.NaN;
        this.cachedChromaticAberration = Float.NaN;
        this.cachedBlurMix = Float.NaN;
        this.cachedTintR = Float.NaN;
        this.cachedTintG = Float.NaN;
        this.cachedTintB = Float.NaN;
        this.cachedTintAlpha = Float.NaN;

        // Posting defers the first update until the host view's message queue runs it, after the
        // constructor has returned.
        hostView.post(new DispatchRunnable(29, this));
    }

    public final void updateRenderEffect() {
        final int width = parentView.getWidth();
        final int height = parentView.getHeight();
        // A parent that is not laid out yet has zero size; the effect is left as it was and is
        // rebuilt by a later call.
        if (width == 0 || height == 0) return;

        float cornerRadii = settings.cornerRadius;
        float refractionHeight = settings.refractionHeight;
        float refractionAmount = settings.refractionAmount;
        float contrast = settings.contrast;
        float whitePoint = settings.whitePoint;
        float chromaMultiplier = settings.chromaMultiplier;
        // Negative radii are treated as 0, which then counts as no blur because of the 0.01
        // threshold.
        float blurRadius = Math.max(0.0f, settings.blurRadius);
        float chromaticAberration = settings.chromaticAberration;
        float tintR = settings.tintRed;
        float tintG = settings.tintGreen;
        float tintB = settings.tintBlue;
        float tintAlpha = settings.tintAlpha;


        float[] size = new float[]{settings.width, settings.height};
        float[] offsets = new float[]{0f, 0f};
        float[] allCornerRadiis = new float[]{cornerRadii, cornerRadii, cornerRadii, cornerRadii};

        // Cache blur effect - recreate when the radius changes significantly or the cached one is older than 120 ms
        android.graphics.RenderEffect blurEffectToUse = null;
        if (blurRadius > 0.01f) {
            long now = System.currentTimeMillis();
            // With a cached radius of 10, a new radius of 10.2 reuses the blur if the last one is
            // under 120 ms old, while 10.4 or an older blur creates a new one.
            boolean needNewBlur = (blurEffect == null)
                    || (Math.abs(blurRadius - cachedBlurRadius) > 0.3f)
                    || ((now - lastBlurTime) > 120);
            if (needNewBlur) {
                try {
                    blurEffect = android.graphics.RenderEffect.createBlurEffect(
                            blurRadius, blurRadius, android.graphics.Shader.TileMode.CLAMP);
                    cachedBlurRadius = blurRadius;
                    lastBlurTime = now;
                } catch (Exception e) {
                    // Fallback to previous blur if creation fails
                }
            }
            blurEffectToUse = blurEffect;
        }


        GlassShaderHelper.applySize(shader, size);
        GlassShaderHelper.applyOffsets(shader, offsets);
        GlassShaderHelper.setCornerRadii(shader, allCornerRadiis);
        GlassShaderHelper.setRefractionHeight(shader, refractionHeight);
        GlassShaderHelper.setRefractionAmount(shader, refractionAmount);
        GlassShaderHelper.setDefaultDepthEffect(shader);
        GlassShaderHelper.setChromaticAberration(shader, chromaticAberration);
        GlassShaderHelper.setContrast(shader, contrast);
        GlassShaderHelper.setWhitePoint(shader, whitePoint);
        GlassShaderHelper.setChromaMultiplier(shader, chromaMultiplier);
        GlassShaderHelper.setTintColor(shader, new float[]{tintR, tintG, tintB});
        GlassShaderHelper.setTintAlpha(shader, tintAlpha);

        android.graphics.RenderEffect shaderEffect = GlassShaderHelper.createRuntimeContentEffect(shader);
        // createChainEffect applies its second argument first, so the backdrop is blurred and the
        // shader then works on the blurred content.
        android.graphics.RenderEffect effectToUse = (blurEffectToUse != null)
                ? android.graphics.RenderEffect.createChainEffect(shaderEffect, blurEffectToUse)
                : shaderEffect;

        renderNode.setRenderEffect(effectToUse);

    }

    public final void applySettings() {
        // Always record fresh backdrop
        recordBackdrop();

        float cornerRadii = settings.cornerRadius;
        float refractionHeight = settings.refractionHeight;
        float refractionAmount = settings.refractionAmount;
        float contrast = settings.contrast;
        float whitePoint = settings.whitePoint;
        float chromaMultiplier = settings.chromaMultiplier;
        float blurRadius = settings.blurRadius;
        float chromaticAberration = settings.chromaticAberration;
        float tintR = settings.tintRed;
        float tintG = settings.tintGreen;
        float tintB = settings.tintBlue;
        float tintAlpha = settings.tintAlpha;

        // Check if anything actually changed
        if (cachedCornerRadius == cornerRadii && cachedScale == 1.0f && cachedRefractionHeight == refractionHeight &&
                cachedRefractionAmount == refractionAmount && cachedContrast == contrast && cachedWhitePoint == whitePoint &&
                cachedChromaMultiplier == chromaMultiplier && cachedBlurSetting == blurRadius &&
                cachedChromaticAberration == chromaticAberration &&
                cachedBlurMix == 0.3f && cachedTintR == tintR && cachedTintG == tintG && cachedTintB == tintB &&
                cachedTintAlpha == tintAlpha && !dirty) {
            // Nothing changed - skip rebuilding the render effect
            // Backdrop was still recorded above, so content updates live
            return;
        }

        cachedCornerRadius = cornerRadii;
        cachedScale = 1.0f;
        cachedRefractionHeight = refractionHeight;
        cachedRefractionAmount = refractionAmount;
        cachedContrast = contrast;
        cachedWhitePoint = whitePoint;
        cachedChromaMultiplier = chromaMultiplier;
        cachedBlurSetting = blurRadius;
        cachedChromaticAberration = chromaticAberration;
        cachedBlurMix = 0.3f;
        cachedTintR = tintR;
        cachedTintG = tintG;
        cachedTintB = tintB;
        cachedTintAlpha = tintAlpha;
        dirty = false;

        // Because of the early return, the 120 ms blur refresh in updateRenderEffect happens only
        // when some setting changes or dirty is set.
        updateRenderEffect();
    }

    public final void recordBackdrop() {
        final int width = parentView.getWidth();
        final int height = parentView.getHeight();
        if (width == 0 || height == 0) return;

        final RenderNode node = renderNode;

        // Record the parent's content into the render node, offset to this view's position
        final Canvas canvas = node.beginRecording(width, height);

        int[] parentLocation = backdropLocation;
        parentView.getLocationInWindow(parentLocation);
        int parentX = parentLocation[0];
        int parentY = parentLocation[1];

        int[] hostViewLocation = viewLocation;
        hostView.getLocationInWindow(hostViewLocation);
        // With the parent at (0, 100) and the host at (40, 300) in the window, the canvas is moved
        // by (-40, -200), so the host's top-left corner lands at (0, 0).
        canvas.translate(-(hostViewLocation[0] - parentX), -(hostViewLocation[1] - parentY));

        parentView.draw(canvas);
        node.endRecording();
    }
}
