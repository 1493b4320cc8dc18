/*
 * Two rotation senses: counterclockwise has ordinal 0, clockwise ordinal 1.
 */
package unnamed;

public enum RotationDirection {
    CounterClockwise,
    Clockwise
}
