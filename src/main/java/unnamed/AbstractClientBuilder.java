package unnamed;

/**
 * Static helpers of several libraries that R8 merged into one class.
 */
public final class AbstractClientBuilder {
    private AbstractClientBuilder() {}

    /** One pixel per dp, font scale 1 (Compose DefaultDensity): a draw scope's density before it draws. */
    public static final Request3 defaultDensity = new DensityValues(1.0f, 1.0f);
}
