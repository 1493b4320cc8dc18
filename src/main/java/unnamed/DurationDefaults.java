package unnamed;

import java.time.Duration;

/**
 * The default timeout that CompositeHelper's kind-9 constructor reads (only to load this class;
 * the timeout it keeps is the one it is given). Its library can't be told, nor its value: zero.
 */
public final class DurationDefaults {
    public static final Duration DEFAULT_DURATION = Duration.ZERO;

    private DurationDefaults() {
    }
}
