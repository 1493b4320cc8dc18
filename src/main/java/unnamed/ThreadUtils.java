package unnamed;

import com.onesignal.common.threading.ThreadUtilsKt;

import kotlin.jvm.functions.Function1;

/**
 * OneSignal's thread helpers as an object: runOnMain runs a suspend block on the main thread
 * without blocking the caller (OneSignal's suspendifyOnMain).
 */
public final class ThreadUtils {
    public static final ThreadUtils INSTANCE = new ThreadUtils();

    private ThreadUtils() {
    }

    public final void runOnMain(Function1 block) {
        ThreadUtilsKt.suspendifyOnMain(block);
    }
}
