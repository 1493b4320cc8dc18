package unnamed;

import android.graphics.Rect;
import android.view.autofill.AutofillManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Reports to autofill that the node with semanticsId was entered, once its bounds (left, top,
 * right, bottom in window pixels) are known.
 */
public final class AutofillEnterCallback implements Function4<Object, Object, Object, Object, Object> {
    public final AutofillVisibilityListener listener;
    public final int semanticsId;

    public AutofillEnterCallback(AutofillVisibilityListener listener, int semanticsId) {
        this.listener = listener;
        this.semanticsId = semanticsId;
    }

    @Override
    public Object invoke(Object left, Object top, Object right, Object bottom) {
        Rect bounds = new Rect((Integer) left, (Integer) top, (Integer) right, (Integer) bottom);
        ((AutofillManager) listener.host.delegate).notifyViewEntered(listener.view, semanticsId, bounds);
        listener.tracker.shownIds.add(semanticsId);
        return Unit.INSTANCE;
    }
}
