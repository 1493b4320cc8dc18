package unnamed;

/**
 * Screen density of a layout (Compose Density): k() the pixels per dp, h() the font scale.
 */
public interface xo0 {
    float k();

    float h();
}
