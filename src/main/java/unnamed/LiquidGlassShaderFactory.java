package unnamed;

/**
 * Builds GlassShader instances from a radius, colors or an EdgeTransform.
 */
public interface LiquidGlassShaderFactory {
    GlassShader[] getShaders();

    GlassShader createShaderForRadius(float cornerRadius);

    GlassShader createDefaultShader();

    GlassShader createShaderForColors(int[] colors);

    boolean isEnabled();

    GlassShader createShaderForPaint(EdgeTransform paint);
}
