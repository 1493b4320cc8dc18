package unnamed;

/**
 * A holder that provides a card host as its source.
 */
public interface SourceProvider {
}
