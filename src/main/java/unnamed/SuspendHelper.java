package unnamed;

import android.content.Intent;
import android.util.Log;

import com.renroza.liquidglass.widgets.MainActivity;

/**
 * Two roles R8 merged under one name. Its static handleIntent handles the intent the main screen
 * was launched with. A tap on a push notification arrives with
 * the "renroza.firebase_notification_tap" marker and the message's data as extras; the marker is
 * consumed so a later handleIntent with the same intent does not count the tap again.
 */
public abstract class SuspendHelper {

    // The other role: the atomic operations of Guava's AbstractFuture (its AtomicHelper) on the
    // future's waiter stack, listener stack and value; AtomicReferenceHelper does them under the
    // future's monitor.

    public abstract void setNodeNext(Waiter waiter, Waiter next);

    public abstract void setNodeThread(Waiter waiter, Thread thread);

    public abstract boolean compareAndSetFirst(AbstractFutureBase future, AtomicNode expect, AtomicNode update);

    public abstract boolean compareAndSetValue(AbstractFutureBase future, Object expect, Object update);

    public abstract boolean compareAndSetWaiter(AbstractFutureBase future, Waiter expect, Waiter update);

    public static void handleIntent(MainActivity activity, Intent intent) {
        if (intent == null || !intent.getBooleanExtra("renroza.firebase_notification_tap", false)) {
            return;
        }
        intent.removeExtra("renroza.firebase_notification_tap");
        Log.d("MainActivity", "Opened from a notification, data keys: "
                + (intent.getExtras() == null ? "[]" : intent.getExtras().keySet()));
    }
}
