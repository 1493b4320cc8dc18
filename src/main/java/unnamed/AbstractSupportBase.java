/*
 * Abstract class that declares nothing itself; every member comes from ComposeCompositionHelper.
 */
package unnamed;

public abstract class AbstractSupportBase extends ComposeCompositionHelper {
}
