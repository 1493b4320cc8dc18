package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * What a focus search does with the target it found (the onFound lambda of Compose's
 * focusSearch): the target is asked to take focus, the answer goes to result, and the search
 * counts as handled.
 */
public final class FocusCallback implements Function1 {
    public final int focusDirection;
    public final FlowCollector3 result;

    public FocusCallback(int focusDirection, FlowCollector3 result) {
        this.focusDirection = focusDirection;
        this.result = result;
    }

    @Override
    public Object invoke(Object target) {
        result.result = ((FocusTarget) target).requestFocus();
        return Boolean.TRUE;
    }
}
