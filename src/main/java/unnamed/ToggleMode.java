/*
 * Three modes for a toggle: automatic, enabled and disabled.
 */
package unnamed;

public enum ToggleMode {
    AUTOMATIC,
    ENABLED,
    DISABLED
}
