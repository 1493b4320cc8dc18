/*
 * An event callback implementation that declares no members of its own.
 */
package unnamed;

public final class NoOpCallback2 implements EventCallback {
}
