package unnamed;

/**
 * A scheduler of work (R8's name), as the frame callback of a frame clock receives it.
 */
public interface scheduler {
}
