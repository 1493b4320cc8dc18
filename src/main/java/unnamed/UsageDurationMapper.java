package unnamed;

import java.util.function.ToLongFunction;

/**
 * Reads one app's foreground time, in milliseconds, from the per-app usage map that
 * AppUsageUtil builds (package name to milliseconds), so the values can be summed.
 */
public final class UsageDurationMapper implements ToLongFunction<Long> {

    @Override
    public long applyAsLong(Long millis) {
        return millis;
    }
}
