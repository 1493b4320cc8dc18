package unnamed;

/**
 * Screen density of a layout (Compose Density) as DensityValues holds it: k() the pixels per dp,
 * h() the font scale.
 */
public interface ComposeDensity extends Request3 {
    float k();

    float h();

    @Override
    default float getDensity() {
        return k();
    }

    @Override
    default float getFontScale() {
        return h();
    }
}
