package unnamed;

/**
 * Something that tracks items over time (ColorTracker tracks colors).
 */
public interface Tracker {
}
