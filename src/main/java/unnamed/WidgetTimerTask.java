package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * A posted call to a task listener, chosen by kind (first is the CallbackDispatcher, second the
 * finished LocationTask): 17 tells the complete listener, 18 hands the failure to the failure
 * listener; neither runs once the listener was cleared.
 */
public final class WidgetTimerTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public WidgetTimerTask(int kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public void run() {
        CallbackDispatcher dispatcher = (CallbackDispatcher) first;
        LocationTask task = (LocationTask) second;
        switch (kind) {
            case 17:
                synchronized (dispatcher.lock) {
                    if (dispatcher.delegate != null) {
                        ((OnCompleteListener) dispatcher.delegate).onComplete(task);
                    }
                }
                return;
            case 18:
                synchronized (dispatcher.lock) {
                    if (dispatcher.delegate != null) {
                        Exception exception = task.getException();
                        if (exception == null) {
                            throw new NullPointerException("null reference");
                        }
                        ((OnFailureListener) dispatcher.delegate).onFailure(exception);
                    }
                }
                return;
            default:
                throw new IllegalArgumentException("WidgetTimerTask kind " + kind + " has no action");
        }
    }
}
