package unnamed;

/**
 * A page listener whose three callbacks do nothing.
 */
public final class NoOpPageListener extends yc5 {
    @Override
    public final void a(int i) {
    }

    @Override
    public final void b(int i, float offset, int offsetPixels) {
    }

    @Override
    public final void c(int i) {
    }
}
