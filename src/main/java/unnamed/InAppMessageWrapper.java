package unnamed;

/**
 * The in-app message manager as its lifecycle lambdas see it.
 */
public interface InAppMessageWrapper {
}
