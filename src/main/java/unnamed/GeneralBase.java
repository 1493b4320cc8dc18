/*
 * Abstract subclass of ComposeCompositionHelper that adds no members of its own.
 */
package unnamed;

public abstract class GeneralBase extends ComposeCompositionHelper {
}
