/*
 * Describes one fill of an animated shape: its name, enabled and hidden flags, fill rule, and
 * animatable color and opacity. create turns it into a ShapeFillContent bound to the given
 * drawable and layer. That content receives this object and reads those values from it.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;

public final class ShapeFill implements ShapeContentFactory {
    public final AnimatableValue color;
    public final boolean fillEnabled;
    public final Path.FillType fillType;
    public final boolean hidden;
    public final AnimatableValue opacity;
    public final String name;

    public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType, AnimatableValue color, AnimatableValue opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    @Override // unnamed.ViewProducer
    public final ShapeContent create(LottieDrawable combinedDrawable, AnimationComposition composition, BaseLayer layer) {
        return new ShapeFillContent(combinedDrawable, layer, this);
    }

    @Override
    public final String toString() {
        // Only fillEnabled is printed and color stays empty, giving for example ShapeFill{color=,
        // fillEnabled=true}.
        return "ShapeFill{color=, fillEnabled=" + this.fillEnabled + '}';
    }
}
