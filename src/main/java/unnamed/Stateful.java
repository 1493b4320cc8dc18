/*
 * Reports whether an object is active and its ConstantTerminal state.
 */
package unnamed;

public interface Stateful {
    boolean isActive();

    ConstantTerminal getState();
}
