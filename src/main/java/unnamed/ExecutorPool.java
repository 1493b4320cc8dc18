package unnamed;

import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;

import com.kyant.backdrop.ShadersKt;

/**
 * The default highlight of a glass surface (the backdrop library's HighlightStyle.Default): white
 * at intensity 0.5, added with the Plus blend mode, falling off from a light at 45 degrees. kind
 * tells apart the classes R8 merged into this one.
 */
public final class ExecutorPool implements ShaderProvider {
    public final int kind;
    public final float intensity = 0.5f;
    public final float angle = 45.0f;
    public final float falloff = 1.0f;

    public ExecutorPool(int kind) {
        this.kind = kind;
    }

    @Override
    public long getCacheKey() {
        return PackedColors.b(intensity, PackedColors.c);
    }

    @Override
    public int getTileMode() {
        return 12;
    }

    /** The highlight shader for the scope's size; none before API 33, which lacks runtime shaders. */
    @Override
    public Shader createShader(DrawScope scope, CachedBrushProvider shape, ShaderFactory shaderFactory) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return null;
        }
        RuntimeShader shader = shaderFactory.getShader("Default", ShadersKt.DefaultHighlightShaderString);
        long size = scope.getSize();
        shader.setFloatUniform("size", Float.intBitsToFloat((int) (size >> 32)), Float.intBitsToFloat((int) (size & 4294967295L)));
        // The outline cache is no corner-based shape, so no corner radii reach the shader.
        shader.setFloatUniform("cornerRadii", new float[4]);
        shader.setFloatUniform("angle", angle * 0.017453292f);
        shader.setFloatUniform("falloff", falloff);
        return shader;
    }
}
