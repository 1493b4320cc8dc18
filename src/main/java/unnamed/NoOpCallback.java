/*
 * A single shared instance of a TimerStats that adds no members of its own.
 */
package unnamed;

public final class NoOpCallback implements TimerStats {
    public static final NoOpCallback INSTANCE = new NoOpCallback();
}
