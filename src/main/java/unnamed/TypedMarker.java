/*
 * A marker interface that adds no members to Provider.
 */
package unnamed;

public interface TypedMarker extends Provider {
}
