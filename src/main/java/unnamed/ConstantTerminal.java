/*
 * A TerminalBase that is its own Stateful state and always reports itself active and never
 * cancelled.
 */
package unnamed;

public final class ConstantTerminal extends TerminalBase implements Stateful {

    @Override
    public final ConstantTerminal getState() {
        return this;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }
}
