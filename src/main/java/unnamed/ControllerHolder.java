package unnamed;

/**
 * Holds a controller whose state a posted task (DispatchTask2 kind 0) applies: controller is told
 * the position and the state to take there.
 */
public final class ControllerHolder {
    public final StateController controller;

    public ControllerHolder(StateController controller) {
        this.controller = controller;
    }

    /** A controller that takes a state at a position. */
    public interface StateController {
        void applyState(int position, int state);
    }
}
