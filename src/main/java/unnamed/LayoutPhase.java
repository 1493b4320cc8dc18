/*
 * Four layout phases in ordinal order: lookahead measurement and placement, then measurement and
 * placement.
 */
package unnamed;

public enum LayoutPhase {
    LookaheadMeasurement,
    LookaheadPlacement,
    Measurement,
    Placement
}
