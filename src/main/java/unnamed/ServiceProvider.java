package unnamed;

/**
 * Side of an event registry that handlers register with.
 */
public interface ServiceProvider {
}
