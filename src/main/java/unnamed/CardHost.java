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

    /** Whether the card is being dragged (its draggable layout sets and clears it). */
    public boolean swiped;

    /** Called when the card has been swiped off screen; the base does nothing more. */
    public void onSwipedAway() {
    }

    /** What the card shows, or null before it shows anything. */
    public CardHolder holder;
}
