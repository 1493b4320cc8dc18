/*
 * Empty abstract subclass of AbstractEntry that adds no members or behavior of its own.
 */
package unnamed;

public abstract class AbstractEntryBase extends AbstractEntry {
}
