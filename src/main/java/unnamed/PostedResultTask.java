package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A posted step, chosen by kind; first, second and flag hold what that kind needs. Kinds 9 and 10
 * are the timers of the tic-tac-toe widgets (first is the widget, second the Context):
 * <ul>
 *   <li>9: a finished round is cleared 1.5 s after its result shows, and the next round starts on
 *   an empty board;</li>
 *   <li>10: while a game runs, it goes back to its start screen once no move was made for
 *   {@link #IDLE_TIMEOUT_MS}; the check repeats every second until then.</li>
 * </ul>
 * Kind 7 is WorkManager's de-duplicated mapped LiveData (first is the ResultDispatcher, second the
 * new input): the input is mapped on the task thread and the output posted when it differs from
 * the last one. Kinds 17 and 18 run a task listener of Play services' tasks (first is the
 * CallbackDispatcher, second the finished LocationTask): 17 hands the result to the success
 * listener, 18 runs the continuation and completes the dispatcher's task with the task it returns.
 */
public final class PostedResultTask implements Runnable {

    /** How long a started game waits for a move before it returns to "tap to start". */
    public static final long IDLE_TIMEOUT_MS = 60_000L;

    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public PostedResultTask(int kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                mapAndPost((ResultDispatcher) first, second);
                return;
            case 9:
                resetRound((Context) second);
                return;
            case 10:
                checkIdle((Context) second);
                return;
            case 12:
                // A Google API client reported how binding its service went (first: the client's
                // ClientListener, second: the ConnectionResult).
                ((ClientListener) first).deliverResult((com.google.android.gms.common.ConnectionResult) second);
                return;
            case 17: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) first;
                synchronized (dispatcher.lock) {
                    if (dispatcher.delegate != null) {
                        ((com.google.android.gms.tasks.OnSuccessListener) dispatcher.delegate).onSuccess(((LocationTask) second).getResult());
                    }
                }
                return;
            }
            case 18:
                continueWithTask((CallbackDispatcher) first, (LocationTask) second);
                return;
            default:
                throw new IllegalArgumentException("PostedResultTask kind " + kind + " has no action");
        }
    }

    private static void mapAndPost(ResultDispatcher target, Object input) {
        synchronized (target.source) {
            Object output = target.callback.apply(input);
            if (target.result == null ? output != null : !target.result.equals(output)) {
                target.result = output;
                target.listener.postValue(output);
            }
        }
    }

    private void resetRound(Context context) {
        if (first instanceof TicTacToeWidget2) {
            TicTacToeWidget2.resetGame(context);
            ((TicTacToeWidget2) first).refreshWidgets(context);
        } else if (first instanceof TicTacToeWidget3) {
            TicTacToeWidget3.resetGame(context);
            ((TicTacToeWidget3) first).refreshWidgets(context);
        } else {
            TicTacToeWidget.resetGame(context);
            ((TicTacToeWidget) first).refreshWidgets(context);
        }
    }

    private void checkIdle(Context context) {
        String prefsName = first instanceof TicTacToeWidget2 ? "TicTacToePrefs2"
                : first instanceof TicTacToeWidget3 ? "TicTacToePrefs3" : "TicTacToePrefs";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Only a running game times out; the start screen and a shown result stay as they are.
        if (!"PLAYING".equals(prefs.getString("game_state", "TAP_TO_START")) || prefs.getBoolean("game_over", false)) {
            return;
        }
        long idle = System.currentTimeMillis() - prefs.getLong("last_action_time", 0L);
        if (idle < IDLE_TIMEOUT_MS) {
            if (first instanceof TicTacToeWidget2) {
                TicTacToeWidget2.uiHandler.postDelayed(this, 1000);
            } else if (first instanceof TicTacToeWidget3) {
                TicTacToeWidget3.uiHandler.postDelayed(this, 1000);
            } else {
                TicTacToeWidget.uiHandler.postDelayed(this, 1000);
            }
            return;
        }
        prefs.edit().putString("game_state", "TAP_TO_START").apply();
        if (first instanceof TicTacToeWidget2) {
            TicTacToeWidget2.resetGame(context);
            ((TicTacToeWidget2) first).refreshWidgets(context);
        } else if (first instanceof TicTacToeWidget3) {
            TicTacToeWidget3.resetGame(context);
            ((TicTacToeWidget3) first).refreshWidgets(context);
        } else {
            TicTacToeWidget.resetGame(context);
            ((TicTacToeWidget) first).refreshWidgets(context);
        }
    }

    /**
     * Runs the continuation (the dispatcher's lock) on the finished task; the task it returns
     * completes the dispatcher's own task (its delegate) through the dispatcher's listeners. A
     * continuation that throws, or returns no task, fails it.
     */
    private static void continueWithTask(CallbackDispatcher dispatcher, LocationTask source) {
        com.google.android.gms.tasks.Task next;
        try {
            next = (com.google.android.gms.tasks.Task) ((com.google.android.gms.tasks.Continuation) dispatcher.lock).then(source);
        } catch (com.google.android.gms.tasks.RuntimeExecutionException e) {
            dispatcher.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            dispatcher.onFailure(e);
            return;
        }
        if (next == null) {
            dispatcher.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        java.util.concurrent.Executor direct = Runnable::run;
        next.addOnSuccessListener(direct, dispatcher);
        next.addOnFailureListener(direct, dispatcher);
        next.addOnCanceledListener(direct, dispatcher);
    }
}
