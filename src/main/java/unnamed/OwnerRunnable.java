/*
 * Runnable with three behaviours on an OwnerRef, picked by kind: kind 0 drains the deque r, kind 1
 * handles the saved event D0, and any other kind passes the owner's root to OwnerRef.j.
 */
package unnamed;

import android.os.Trace;
import android.view.MotionEvent;
import kotlin.collections.ArrayDeque;

public final class OwnerRunnable implements Runnable {
    public final OwnerRef owner;
    public final int kind;

    public OwnerRunnable(OwnerRef owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                OwnerRef this_ = this.owner;
                ArrayDeque items = this_.r;
                // The drain is wrapped in a trace section; finally ends it even when a task
                // throws.
                Trace.beginSection("AndroidOwner:outOfFrameExecutor");

                try {
                    while(true) {
                        boolean isEmpty = items.isEmpty();
                        if (isEmpty)
                            break;

                        // removeLast runs tasks newest first, e.g. queued A, B, C run as C, B, A;
                        // tasks added during the drain also run before it stops.
                        Object removed = items.removeLast();
                        ((ValueSupplier2) removed).invoke();
                    }

                    return;
                } finally {
                    Trace.endSection();
                }
            }

            case 1: {
                OwnerRef this_ = this.owner;
                // L0 is cleared before the event is checked, whichever branch follows.
                this_.L0 = false;
                MotionEvent event = this_.D0;
                event.getClass();
                boolean hover = event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT;
                // Only an event still marked ACTION_HOVER_EXIT is passed on; anything else goes to
                // KotlinPreconditions.g with the message.
                if (hover) {
                    this_.D(event);
                    return;
                }

                String message = "The ACTION_HOVER_EXIT event was not cleared.";
                KotlinPreconditions.g(message);
                return;
            }
        }

        OwnerRef this_ = this.owner;
        OwnerRef.j(this_.getRoot());
    }
}
