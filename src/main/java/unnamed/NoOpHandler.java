/*
 * Empty TaskHandler; any behaviour comes from the interface's default methods.
 */
package unnamed;

public final class NoOpHandler implements TaskHandler {
}
