package unnamed;

import java.util.Random;

/**
 * The Random that RandomIdGenerator draws trace and span ids from on Android (Dalvik), where
 * ThreadLocalRandom is avoided: one shared instance.
 */
public final class RandomHolder {
    public static final Random random = new Random();

    private RandomHolder() {
    }
}
