/*
 * Static wrappers over RuntimeShader, RenderEffect and OnBackInvokedDispatcher. The shader side
 * builds an AGSL shader, writes its named float uniforms, and turns it into an effect that draws a
 * view's content through the shader. The AGSL source is compiled when createShader or
 * createGlowShader constructs the RuntimeShader. After that, the setters write uniform values into
 * that object by name. Several methods come in identical pairs under two names, such as setSize
 * and applySize. No state is kept: every method acts only on its arguments.
 */
package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class GlassShaderHelper {
    public static void init() {}

    // --- RenderEffect / RuntimeShader ---
    public static RuntimeShader createShader(String agsl) { return new RuntimeShader(agsl); }
    /**
     * The view's rendered content is fed to the uniform shader named content, so the AGSL must
     * declare it; createContentShaderEffect below does exactly the same.
     */
    public static RenderEffect createRuntimeContentEffect(RuntimeShader shader) { return RenderEffect.createRuntimeShaderEffect(shader, "content"); }
    public static RenderEffect createContentShaderEffect(RuntimeShader shader) { return RenderEffect.createRuntimeShaderEffect(shader, "content"); }
    /**
     * Each setter writes one uniform by name. setFloatUniform throws IllegalArgumentException when
     * that name is not declared in the AGSL or the value count does not fit its type; for example,
     * a float2 size needs a two-element array.
     */
    public static void applySize(RuntimeShader shader, float[] size) { shader.setFloatUniform("size", size); }
    public static void setSize(RuntimeShader shader, float[] size) { shader.setFloatUniform("size", size); }
    public static void applyOffsets(RuntimeShader shader, float[] offset) { shader.setFloatUniform("offset", offset); }
    public static void setOffsets(RuntimeShader shader, float[] offset) { shader.setFloatUniform("offset", offset); }
    /**
     * Two-float form of the offset uniform, which the array setters above write from a float[].
     */
    public static void setOffset(RuntimeShader shader, float x, float y) { shader.setFloatUniform("offset", x, y); }
    public static void setCornerRadii(RuntimeShader shader, float[] radii) { shader.setFloatUniform("cornerRadii", radii); }
    public static void applyCornerRadii(RuntimeShader shader, float[] radii) { shader.setFloatUniform("cornerRadii", radii); }
    public static void setRefractionHeight(RuntimeShader shader, float height) { shader.setFloatUniform("refractionHeight", height); }
    public static void applyRefractionHeight(RuntimeShader shader, float height) { shader.setFloatUniform("refractionHeight", height); }
    public static void setRefractionAmount(RuntimeShader shader, float amount) { shader.setFloatUniform("refractionAmount", amount); }
    public static void applyRefractionAmount(RuntimeShader shader, float amount) { shader.setFloatUniform("refractionAmount", amount); }
    public static void setChromaticAberration(RuntimeShader shader, float v) { shader.setFloatUniform("chromaticAberration", v); }
    /**
     * Writes a fixed 1 instead of a caller value.
     */
    public static void resetChromaticAberration(RuntimeShader shader) { shader.setFloatUniform("chromaticAberration", 1f); }
    public static void setChromaMultiplier(RuntimeShader shader, float v) { shader.setFloatUniform("chromaMultiplier", v); }
    public static void setTintColor(RuntimeShader shader, float[] color) { shader.setFloatUniform("tintColor", color); }
    public static void setTintAlpha(RuntimeShader shader, float alpha) { shader.setFloatUniform("tintAlpha", alpha); }
    /**
     * Writes a fixed 0.3; clearDepthEffect writes 0, and setDepthEffect takes any value.
     */
    public static void setDefaultDepthEffect(RuntimeShader shader) { shader.setFloatUniform("depthEffect", 0.3f); }
    public static void setDepthEffect(RuntimeShader shader, float depth) { shader.setFloatUniform("depthEffect", depth); }
    public static void clearDepthEffect(RuntimeShader shader) { shader.setFloatUniform("depthEffect", 0f); }
    public static void setContrast(RuntimeShader shader, float contrast) { shader.setFloatUniform("contrast", contrast); }
    public static void setWhitePoint(RuntimeShader shader, float whitePoint) { shader.setFloatUniform("whitePoint", whitePoint); }
    /**
     * Of the uniforms these setters write, the glow shader declares only size and position, so the
     * other setters throw when given that shader.
     */
    public static void setPosition(RuntimeShader shader, float x, float y) { shader.setFloatUniform("position", x, y); }
    /**
     * Builds a radial glow: with its edges swapped, smoothstep gives full color within half the
     * radius and none beyond it. For example, radius 100 gives intensity 1 at distance 50 or less,
     * 0.5 at 75 and 0 at 100. This class has no setter for color or radius.
     */
    public static RuntimeShader createGlowShader() {
        String agsl = "\n"
                + "uniform float2 size;\n"
                + "layout(color) uniform half4 color;\n"
                + "uniform float radius;\n"
                + "uniform float2 position;\n"
                + "\n"
                + "half4 main(float2 coord) {\n"
                + "    float dist = distance(coord, position);\n"
                + "    float intensity = smoothstep(radius, radius * 0.5, dist);\n"
                + "    return color * intensity;\n"
                + "}";

        return new RuntimeShader(agsl);
    }

    // --- Window back invocation ---

    public static OnBackInvokedDispatcher findBackDispatcher(View view) { return view.findOnBackInvokedDispatcher(); }
    /**
     * disp comes from findBackDispatcher, which returns null when the view is not attached to a
     * window. Higher prio values are invoked first; PRIORITY_DEFAULT is 0.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher disp, int prio, OnBackInvokedCallback cb) { disp.registerOnBackInvokedCallback(prio, cb); }
    /**
     * Must receive the same callback instance that was registered.
     */
    public static void unregisterBackCallback(OnBackInvokedDispatcher disp, OnBackInvokedCallback cb) { disp.unregisterOnBackInvokedCallback(cb); }

}
