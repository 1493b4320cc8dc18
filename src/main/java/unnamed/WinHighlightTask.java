package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Makes the three cells of a winning line blink on the tic-tac-toe widgets (TicTacToeWidget, 2
 * and 3): they are cleared and drawn again every 150 ms, three times, within the second before
 * the result shows.
 */
public final class WinHighlightTask implements Runnable {
    private static final int BLINKS = 6;

    public final Object widget;
    public final Context context;
    public final int[] line;
    public final Handler handler;
    private int step;

    public WinHighlightTask(Object widget, Context context, int[] line, Handler handler) {
        this.widget = widget;
        this.context = context;
        this.line = line;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Even steps clear the cells, odd steps draw their marks again, so the last step shows them.
        boolean cleared = step % 2 == 0;
        if (widget instanceof TicTacToeWidget2) {
            TicTacToeWidget2.refreshBoard((TicTacToeWidget2) widget, context, line, cleared);
        } else if (widget instanceof TicTacToeWidget3) {
            TicTacToeWidget3.refreshBoard((TicTacToeWidget3) widget, context, line, cleared);
        } else {
            TicTacToeWidget.refreshBoard((TicTacToeWidget) widget, context, line, cleared);
        }
        step++;
        if (step < BLINKS) {
            handler.postDelayed(this, 150);
        }
    }
}
