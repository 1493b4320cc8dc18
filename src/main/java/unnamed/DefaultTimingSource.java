/*
 * Fixed timing spec with a spacing of 16 and no delay.
 */
package unnamed;

public final class DefaultTimingSource implements TimingSpec {
    @Override
    public float getSpacing() {
        return 16.0f;
    }

    @Override
    public long getDelay() {
        return 0;
    }
}
