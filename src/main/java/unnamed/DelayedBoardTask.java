package unnamed;

import android.content.Context;

/**
 * A delayed step of the tic-tac-toe widgets (TicTacToeWidget, 2 and 3). Kind 0 is the AI's reply,
 * one second after the player's move: O is placed, the round is checked for a winner or a draw,
 * saved and drawn, and taps are accepted again. Kind 2 runs one second after a win: the result is
 * shown and the round is cleared 1.5 s later.
 */
public final class DelayedBoardTask implements Runnable {
    public final Object widget;
    public final Context context;
    public final int kind;

    public DelayedBoardTask(Object widget, Context context, int kind) {
        this.widget = widget;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (widget instanceof TicTacToeWidget2) {
            TicTacToeWidget2 game = (TicTacToeWidget2) widget;
            if (kind == 0) {
                TicTacToeWidget2.playAiMove();
                game.onPlayerMove(context);
                TicTacToeWidget2.saveGame(context);
                TicTacToeWidget2.aiThinking = false;
                game.refreshWidgets(context);
            } else {
                game.refreshWidgets(context);
                game.resetGameAfterDelay(context);
            }
        } else if (widget instanceof TicTacToeWidget3) {
            TicTacToeWidget3 game = (TicTacToeWidget3) widget;
            if (kind == 0) {
                TicTacToeWidget3.playAiMove();
                game.onPlayerMove(context);
                TicTacToeWidget3.saveGame(context);
                TicTacToeWidget3.aiThinking = false;
                game.refreshWidgets(context);
            } else {
                game.refreshWidgets(context);
                game.resetGameAfterDelay(context);
            }
        } else {
            TicTacToeWidget game = (TicTacToeWidget) widget;
            if (kind == 0) {
                TicTacToeWidget.playAiMove();
                game.onPlayerMove(context);
                TicTacToeWidget.saveGame(context);
                TicTacToeWidget.aiThinking = false;
                game.refreshWidgets(context);
            } else {
                game.refreshWidgets(context);
                game.resetGameAfterDelay(context);
            }
        }
    }
}
