package unnamed;

/**
 * The render-time tracker of a Lottie composition (its PerformanceTracker, obfuscated).
 */
public final class PerformanceTracker {
}
