/*
 * Three dispatch states: not yet known, dispatching, and not dispatching.
 */
package unnamed;

public enum DispatchState {
    Unknown,
    Dispatching,
    NotDispatching
}
