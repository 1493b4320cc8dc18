package unnamed;

/**
 * Spacing and delay of a timed layout.
 */
public interface TimingSpec {
    float getSpacing();

    long getDelay();
}
