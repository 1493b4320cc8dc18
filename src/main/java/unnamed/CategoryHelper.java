package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the broadcast PendingIntent of an explicit receiver intent, as the screen-time widgets
 * use for their midnight reset alarm (ResetReceiver, request code 1). The same request code,
 * class and flags give back a matching PendingIntent, so the one built to cancel an alarm finds
 * the one that set it. The other names are the same call.
 */
public final class CategoryHelper {

    private CategoryHelper() {
    }

    /**
     * An intent for {@code receiver} built on {@code intentContext}, wrapped as a broadcast
     * PendingIntent of {@code context} with the given request code and flags.
     */
    public static PendingIntent createBroadcast(Context intentContext, Class<?> receiver, Context context,
                                                int requestCode, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, new Intent(intentContext, receiver), flags);
    }

    public static PendingIntent createBroadcastPendingIntent(Context intentContext, Class<?> receiver, Context context,
                                                             int requestCode, int flags) {
        return createBroadcast(intentContext, receiver, context, requestCode, flags);
    }

    public static PendingIntent getPendingBroadcast(Context intentContext, Class<?> receiver, Context context,
                                                    int requestCode, int flags) {
        return createBroadcast(intentContext, receiver, context, requestCode, flags);
    }

    public static PendingIntent getReceiverPendingIntent(Context intentContext, Class<?> receiver, Context context,
                                                         int requestCode, int flags) {
        return createBroadcast(intentContext, receiver, context, requestCode, flags);
    }

    public static PendingIntent broadcastPendingIntent(Context intentContext, Class<?> receiver, Context context,
                                                       int requestCode, int flags) {
        return createBroadcast(intentContext, receiver, context, requestCode, flags);
    }

    public static PendingIntent buildPendingIntent(Context intentContext, Class<?> receiver, Context context,
                                                   int requestCode, int flags) {
        return createBroadcast(intentContext, receiver, context, requestCode, flags);
    }

    public static PendingIntent createPendingReceiver(Context intentContext, Class<?> receiver, Context context,
                                                      int requestCode, int flags) {
        return createBroadcast(intentContext, receiver, context, requestCode, flags);
    }

    /** The number of a kind of {@link ItemProto} as the message stores it: each maps to itself. */
    public static int forNumber(int number) {
        return number;
    }
}
