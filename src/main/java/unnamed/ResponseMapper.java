package unnamed;

/**
 * Maps the responses of an analyzer to tracked items; ColorTracker takes one.
 */
public interface ResponseMapper {
}
