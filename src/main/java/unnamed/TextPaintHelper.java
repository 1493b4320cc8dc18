package unnamed;

import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;

import com.kyant.backdrop.ShadersKt;

/**
 * The ambient highlight of a glass surface (the backdrop library's HighlightStyle.Ambient): white
 * at intensity 0.38, drawn source-over, lit evenly from 45 degrees.
 */
public final class TextPaintHelper implements ShaderProvider {
    public final float intensity = 0.38f;

    @Override
    public long getCacheKey() {
        return PackedColors.b(intensity, PackedColors.c);
    }

    @Override
    public int getTileMode() {
        return 3;
    }

    /** The highlight shader for the scope's size; none before API 33, which lacks runtime shaders. */
    @Override
    public Shader createShader(DrawScope scope, CachedBrushProvider shape, ShaderFactory shaderFactory) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return null;
        }
        RuntimeShader shader = shaderFactory.getShader("Ambient", ShadersKt.AmbientHighlightShaderString);
        long size = scope.getSize();
        shader.setFloatUniform("size", Float.intBitsToFloat((int) (size >> 32)), Float.intBitsToFloat((int) (size & 4294967295L)));
        // The outline cache is no corner-based shape, so no corner radii reach the shader.
        shader.setFloatUniform("cornerRadii", new float[4]);
        shader.setFloatUniform("angle", 0.7853982f);
        shader.setFloatUniform("falloff", 1.0f);
        return shader;
    }
}
