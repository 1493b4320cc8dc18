package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows transient bars one at a time (Material's SnackbarManager): the bar shown now (current)
 * and the one waiting (next), guarded by lock; a shown bar is dismissed with event 2 once its
 * duration has passed, timed on the main-thread handler.
 */
public final class MessageQueueManager {
    private static final int MSG_TIMEOUT = 0;
    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static MessageQueueManager instance;

    public final Object lock = new Object();
    public final Handler handler;
    public MessageRecord current;
    public MessageRecord next;

    private MessageQueueManager() {
        handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == MSG_TIMEOUT) {
                handleTimeout((MessageRecord) message.obj);
                return true;
            }
            return false;
        });
    }

    public static synchronized MessageQueueManager getInstance() {
        if (instance == null) {
            instance = new MessageQueueManager();
        }
        return instance;
    }

    /** Whether callback belongs to the bar shown now. Call with lock held. */
    public boolean isCurrent(MessagePresenter callback) {
        return current != null && current.callbackRef.get() == callback;
    }

    private boolean isNext(MessagePresenter callback) {
        return next != null && next.callbackRef.get() == callback;
    }

    /** Dismisses the bar of record with event; false when the bar is gone. Call with lock held. */
    public boolean cancel(MessageRecord record, int event) {
        MessagePresenter callback = (MessagePresenter) record.callbackRef.get();
        if (callback == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    /** Shows the waiting bar, if any and still there. Call with lock held. */
    public void showNext() {
        if (next == null) {
            return;
        }
        current = next;
        next = null;
        MessagePresenter callback = (MessagePresenter) current.callbackRef.get();
        if (callback != null) {
            callback.show();
        } else {
            current = null;
        }
    }

    /** Times the dismissal of a shown bar; a bar shown until dismissed is not timed. */
    public void scheduleTimeout(MessageRecord record) {
        if (record.duration == -2) {
            return;
        }
        int durationMs = LONG_DURATION_MS;
        if (record.duration > 0) {
            durationMs = record.duration;
        } else if (record.duration == -1) {
            durationMs = SHORT_DURATION_MS;
        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
    }

    private void handleTimeout(MessageRecord record) {
        synchronized (lock) {
            if (current == record || next == record) {
                cancel(record, 2);
            }
        }
    }

    /** Dismisses the bar of callback, shown or waiting, with event. */
    public void dismiss(MessagePresenter callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                cancel(current, event);
            } else if (isNext(callback)) {
                cancel(next, event);
            }
        }
    }

    /** The bar of callback is on screen: its timeout starts. */
    public void onShown(MessagePresenter callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    /** The bar of callback has left the screen: the waiting bar, if any, shows. */
    public void onDismissed(MessagePresenter callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }
}
