package unnamed;

import java.util.Random;

/**
 * Source of the platform Random that random values are drawn from.
 */
public abstract class RandomSource {
    public abstract Random createRandom();
}
