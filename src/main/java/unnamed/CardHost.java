package unnamed;

import android.app.Activity;

import kotlin.coroutines.Continuation;

/**
 * Host of a message card shown over an activity; handleActivity suspends until the card can show
 * over the given activity (ActivityContinuation keeps its state).
 */
public abstract class CardHost {
    public static int stable;

    public abstract Object handleActivity(Activity activity, Continuation continuation);

    /** What the card shows, or null before it shows anything. */
    public CardHolder holder;
}
