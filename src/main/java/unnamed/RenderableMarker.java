/*
 * Marker subtype of Provider that declares no further members.
 */
package unnamed;

public interface RenderableMarker extends Provider {
}
