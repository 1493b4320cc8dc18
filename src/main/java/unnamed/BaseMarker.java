/*
 * Marker interface that adds nothing to ParentMarker.
 */
package unnamed;

public interface BaseMarker extends ParentMarker {}
