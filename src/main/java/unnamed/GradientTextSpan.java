/*
 * Text span that paints its characters with a shader kept in a Compose derived state and applies
 * the configured opacity to the paint on every draw.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class GradientTextSpan extends CharacterStyle implements UpdateAppearance {

    public final BrushHolder2 brush;

    public final MutableState offset = ComposeCompositionHelper.createState(new ColorValue(9205357640488583168L));

    public final DerivedStateImpl shader;
    public final float opacity;

    public GradientTextSpan(BrushHolder2 brushHolder2, float opacity) {
        this.brush = brushHolder2;
        this.opacity = opacity;
        this.shader = ComposeCompositionHelper.createDerivedState(new ActionTask(29, this));
    }

    @Override // android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        NodeFilter.applyAlpha(textPaint, this.opacity);
        // The shader is read from derived state at each draw, so it is recomputed only when a
        // state it read has changed.
        textPaint.setShader((Shader) this.shader.getValue());
    }
}
