/*
 * Declares a source of Material ShapeAppearanceModel objects built from a corner radius, colours,
 * a corner-size operator or defaults, plus an enabled flag.
 */
package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

public interface LiquidGlassShaderFactory {
    ShapeAppearanceModel[] getShaders();

    ShapeAppearanceModel createShaderForRadius(float cornerRadius);

    ShapeAppearanceModel createDefaultShader();

    ShapeAppearanceModel createShaderForColors(int[] colors);

    boolean isEnabled();

    ShapeAppearanceModel createShaderForPaint(ShapeAppearanceModel.CornerSizeUnaryOperator paint);
}
