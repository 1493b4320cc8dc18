/*
 * Declares a class that adds nothing to FlatTableReader.
 */
package unnamed;

public final class ViewPlaceholder extends FlatTableReader {
}
