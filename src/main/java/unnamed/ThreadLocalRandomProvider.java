/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread uses its own generator.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomSource {
    @Override // unnamed.RandomSource
    public final Random createRandom() {
        return ThreadLocalRandom.current();
    }
}
