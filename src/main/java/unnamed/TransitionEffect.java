package unnamed;

import androidx.core.os.CancellationSignal;

/**
 * The transition effect of a fragment operation (DefaultSpecialEffectsController.TransitionInfo):
 * completed once the container's transition ends (TaskRunner kind 4).
 */
public class TransitionEffect extends androidx.fragment.app.e {

    public TransitionEffect(androidx.fragment.app.a0 operation, CancellationSignal signal) {
        super(operation, signal);
    }
}
