/*
 * Declares a marker interface that adds no members to Provider.
 */
package unnamed;

public interface ContactWidgetHost
extends Provider {
}
