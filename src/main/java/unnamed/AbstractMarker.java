/*
 * Abstract type with no members of its own that only extends MarkerBase.
 */
package unnamed;

public abstract class AbstractMarker extends MarkerBase {}
