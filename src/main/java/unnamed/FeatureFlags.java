/*
 * Holds a single compile-time flag, ENABLED, which is always true.
 */
package unnamed;

public final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();

    public static final boolean ENABLED = true;

    private FeatureFlags() {
    }
}
