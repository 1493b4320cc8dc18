package unnamed;

import com.onesignal.common.threading.ThreadUtilsKt;

import kotlin.jvm.functions.Function1;

/**
 * Runs a suspending block of the push SDK off the caller (OneSignal's suspendify helpers): on a
 * thread of its own when onThread, else blocking the caller until it is done.
 */
public final class FutureKt {
    private FutureKt() {
    }

    public static void launchSuspend(Function1 block, boolean onThread) {
        if (onThread) {
            ThreadUtilsKt.suspendifyOnThread(-1, block);
        } else {
            ThreadUtilsKt.suspendifyBlocking(block);
        }
    }

    public static void launchSuspend(AddSubscriptionContinuation job, boolean onThread) {
        launchSuspend((Function1<kotlin.coroutines.Continuation<? super kotlin.Unit>, Object>) job::run, onThread);
    }
}
