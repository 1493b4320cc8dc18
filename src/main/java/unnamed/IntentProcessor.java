package unnamed;

import android.content.Context;
import android.content.Intent;

import kotlin.coroutines.Continuation;

/**
 * Processes a notification intent in a suspending call; IntentContinuation keeps its locals.
 */
public interface IntentProcessor {
    Object processIntent(Context context, Intent intent, Continuation continuation);
}
