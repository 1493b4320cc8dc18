/*
 * One callback class with two behaviors chosen by kind. Kind 0 takes a key event value and tries
 * to move focus: if a focused target exists and its owner handles the key, nothing more happens;
 * otherwise the focus owner dispatches focus for that value from the embedded view's focus rect.
 * Any other kind takes an action and runs it at once when called on the owner handler's looper
 * thread, or posts it to that handler when called from another thread.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;

public final class FocusAndPostAction extends LambdaBase implements Function1 {

    public final int kind;

    public final OwnerRef owner;

    public FocusAndPostAction(final OwnerRef owner, final int kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object o) {
        switch(this.kind) {
            default -> {
                final Function0 action = (Function0) o;
                this.owner.getUncaughtExceptionHandler$ui();
                final Handler handler = this.owner.getHandler();
                final Looper looper = handler != null ? handler.getLooper() : null;
                // With no handler, looper is null and only matches on a thread that has no looper;
                // in the other branch a missing handler means the action is neither run nor
                // posted.
                if (looper == Looper.myLooper()) {
                    action.invoke();
                } else {
                    final Handler handler2 = this.owner.getHandler();
                    if (handler2 != null) {
                        handler2.post(new ConfigRunnable(1, action));
                    }
                }
                return Unit.INSTANCE;
            }
            case 0 -> {
                final int value = ((KeyEventWrapper) o).value;
                final ComposeFocusOwner focusOwner = this.owner.getFocusOwner();
                final OwnerRef ownerRef = (OwnerRef) focusOwner.owner;
                final FocusTarget focusedTarget = focusOwner.focusedTarget();
                // The key is offered to the owner only when a target exists and is actually
                // focused.
                if (focusedTarget != null ) {
                    if (focusedTarget.isFocused) {
                        if (ownerRef.handlesKeyEvent(value)) {
                            return Unit.INSTANCE;
                        }
                    }
                }
                final FlowCollector3 flowCollector3 = new FlowCollector3();
                flowCollector3.result = Boolean.FALSE;
                // The target is captured before dispatching so that a change of focus can be
                // detected afterwards.
                final FocusTarget focusedTarget2 = focusOwner.focusedTarget();
                final Boolean dispatchFocus = focusOwner.dispatchFocus(value, ownerRef.getEmbeddedViewFocusRect(), new FocusCallback(value, flowCollector3));
                if (Intrinsics.areEqual(dispatchFocus, Boolean.TRUE)) {
                    // A TRUE result ends the call early only when the focused target really
                    // changed.
                    if (focusedTarget2 != focusOwner.focusedTarget()) {
                        return Unit.INSTANCE;
                    }
                }
                if (dispatchFocus != null && flowCollector3.result != null && dispatchFocus) {
                    ((Boolean) flowCollector3.result).getClass();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
