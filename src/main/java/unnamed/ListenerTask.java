package unnamed;

import com.google.android.gms.tasks.OnCanceledListener;

/**
 * A posted call to a task listener, chosen by kind. Kind 3 tells a CallbackDispatcher's cancel
 * listener that its task was canceled, unless the listener was cleared in the meantime.
 */
public final class ListenerTask implements Runnable {
    public final int kind;
    public final Object target;

    public ListenerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 3) {
            throw new IllegalArgumentException("ListenerTask kind " + kind + " has no action");
        }
        CallbackDispatcher dispatcher = (CallbackDispatcher) target;
        synchronized (dispatcher.lock) {
            if (dispatcher.delegate != null) {
                ((OnCanceledListener) dispatcher.delegate).onCanceled();
            }
        }
    }
}
