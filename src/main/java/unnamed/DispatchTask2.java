/*
 * Runnable that makes one deferred call chosen by kind, casting target to the type that kind
 * expects and using position as the argument or, for kind 2, as a state code. Kind 0 applies state
 * 4 to a ControllerHolder's controller, and 1 updates the ConstraintUtils held by a
 * MultiRoleDelegate. Kind 2 notifies a copied list of EmojiCompat init callbacks, 3 and 4
 * smooth-scroll a RecyclerView, and any other kind calls ClientCallbacks.onValue.
 */
package unnamed;

import androidx.emoji2.text.EmojiCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class DispatchTask2 implements Runnable {
    public final int kind;
    public final Object target;
    public int position;
    private Throwable throwable;

    public DispatchTask2(ControllerHolder holder) {
        this.kind = 0;
        this.target = holder;
        this.position = -1;
    }

    /**
     * General form: target must match the type the chosen kind casts to, or run throws
     * ClassCastException.
     */
    public DispatchTask2(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    public DispatchTask2(int position, RecyclerView recyclerView) {
        this.kind = 4;
        this.position = position;
        this.target = recyclerView;
    }

    /**
     * The callbacks are copied, so later changes to the caller's list don't change who is
     * notified; position 1 means success.
     */
    public DispatchTask2(List list, int position, Throwable throwable) {
        this.kind = 2;
        AppListUpdater.checkNotNull("initCallbacks cannot be null", list);
        this.target = new ArrayList<>(list);
        this.position = position;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                ((ClientCallbacks)this.target).onValue(this.position);
                return;
            }
            case 4: {
                ((RecyclerView)this.target).smoothScrollToPosition(this.position);
                return;
            }
            case 3: {
                ((ToggleStateView)this.target).recyclerView.smoothScrollToPosition(this.position);
                return;
            }
            case 2: {
                int index;
                ArrayList callbacks = (ArrayList)this.target;
                int size = callbacks.size();
                int state = this.position;
                int successIndex = 0;
                // Any state other than 1 reports failure: each callback gets onFailed with the
                // stored throwable, in list order.
                if (state != 1) {
                    index = 0;
                    do {
                        if (index >= size) {
                            return;
                        }
                        ((EmojiCompat.InitCallback)callbacks.get(index)).onFailed(this.throwable);
                        ++index;
                    } while (true);
                }
                do {
                    if (successIndex >= size) {
                        return;
                    }
                    ((EmojiCompat.InitCallback)callbacks.get(successIndex)).onInitialized();
                    ++successIndex;
                } while (true);
            }
            case 1: {
                MultiRoleDelegate delegate = (MultiRoleDelegate)this.target;
                int index = this.position;
                ConstraintUtils constraints = (ConstraintUtils)delegate.target;
                // No update when the delegate holds no target.
                if (constraints == null) return;
                constraints.update(index);
                return;
            }
            case 0: 
        }
        ((ControllerHolder)this.target).controller.applyState(this.position, 4);
    }
}
