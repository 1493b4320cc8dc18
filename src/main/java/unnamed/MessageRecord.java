package unnamed;

import java.lang.ref.WeakReference;

/**
 * One bar in the message queue (Material's SnackbarManager.SnackbarRecord): how long it shows (a
 * duration in milliseconds, or -1 short, 0 long, -2 until dismissed) and the bar's presenter,
 * held weakly so a bar that is gone is skipped.
 */
public final class MessageRecord {
    public final WeakReference callbackRef;
    public int duration;

    public MessageRecord(int duration, MessagePresenter callback) {
        this.callbackRef = new WeakReference(callback);
        this.duration = duration;
    }
}
