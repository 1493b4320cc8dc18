/*
 * Static helpers that each forward a single call or cast to the Android LineBreakConfig,
 * StaticLayout or RuntimeShader APIs. They fail at run time on platform versions that lack these
 * classes.
 */
package unnamed;

import android.graphics.RuntimeShader;
import android.graphics.text.LineBreakConfig;
import android.text.StaticLayout;

public abstract class LineBreakCompat {
    /**
     * Throws ClassCastException if shader is not a RuntimeShader.
     */
    public static RuntimeShader toRuntimeShader(Object shader) {
        return (RuntimeShader) shader;
    }

    public static LineBreakConfig.Builder newLineBreakConfigBuilder() {
        return new LineBreakConfig.Builder();
    }

    public static LineBreakConfig buildLineBreakConfig(LineBreakConfig.Builder builder) {
        return builder.build();
    }

    public static void setLineBreakConfig(StaticLayout.Builder builder, LineBreakConfig lineBreakConfig) {
        builder.setLineBreakConfig(lineBreakConfig);
    }

    public static boolean isFallbackLineSpacingEnabled(StaticLayout staticLayout) {
        return staticLayout.isFallbackLineSpacingEnabled();
    }

    /**
     * Returns the builder, so calls can be chained.
     */
    public static LineBreakConfig.Builder setLineBreakWordStyle(LineBreakConfig.Builder builder, int i) {
        return builder.setLineBreakWordStyle(i);
    }
}
