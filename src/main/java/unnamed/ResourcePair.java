package unnamed;

import androidx.work.impl.constraints.controllers.ConstraintController;

import java.util.function.Consumer;

/**
 * What the listener of a WorkManager constraint tracker holds (the listener that
 * ConstraintController.track registers): first is the controller that judges each state of the
 * tracker, second takes the constraint state that results.
 */
public final class ResourcePair {
    public final ConstraintController first;
    public final Consumer second;

    public ResourcePair(ConstraintController first, Consumer second) {
        this.first = first;
        this.second = second;
    }
}
