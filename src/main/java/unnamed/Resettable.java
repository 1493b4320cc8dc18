package unnamed;

/**
 * A placeable that must be told before each placement that it is being placed again (Compose's
 * motion frame-of-reference placement delegate).
 */
public interface Resettable {
    void reset();
}
