package unnamed;

/**
 * A source that a subscriber subscribes to through a.
 */
public interface ze2 {
    void a(gp5 subscriber);
}
