/*
 * Runs a tic-tac-toe game inside a home-screen widget, with the player as X and a rule-based AI as
 * O. Game state lives in static fields and is mirrored to the TicTacToePrefs preferences. Their
 * game_state, board, status and game_over keys decide whether updateWidget draws the start button,
 * the grid or a result image. Taps arrive as broadcasts to onReceive: START_GAME_ACTION resets the
 * game and alternates who moves first, PLAY_ACTION places X and posts the AI reply, and
 * SKIP_RESULT_ACTION returns to the start screen. Delayed work runs on main-thread handlers, and
 * each timer task is cancelled before it is replaced.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class TicTacToeWidget extends AppWidgetProvider {
    /**
     * Cells 0 to 8 in row-major order, each ' ' for empty, 'X' for the player or 'O' for the AI.
     * It is shared by every widget instance and reloaded from the board preference by updateWidget
     * and PLAY_ACTION.
     */
    public static char[] board = new char[9];
    /**
     * Set by onPlayerMove on a win or draw, cleared by resetGame, written to game_over by saveGame
     * and reloaded by updateWidget.
     */
    public static boolean gameOver = false;
    /**
     * Set when a player move leaves the game open and the AI reply is posted. While it is true,
     * PLAY_ACTION ignores taps; resetGame clears it.
     */
    public static boolean aiThinking = false;
    /**
     * The three cells of the last line checkWinner found; it starts as all zeros.
     */
    public static int[] winningLine = new int[3];
    /**
     * Created by onEnabled; resetGameAfterDelay and onDisabled release it only if it is held.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Task posted by scheduleBoardTimer one second after a start or an accepted tap; it is kept
     * here so the next call can cancel it.
     */
    public static PostedResultTask pendingTimer;

    /**
     * Both timer tasks are posted and cancelled through this one handler; removeCallbacks only
     * finds tasks posted on the same handler.
     */
    public static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Task posted by resetGameAfterDelay 1.5 seconds after a draw; SKIP_RESULT_ACTION and
     * onDisabled cancel it.
     */
    public static PostedResultTask boardTimer;

    /**
     * Redraws only the given cell indices on every widget instance. With isSkipAction each of
     * those cells is cleared to transparent; otherwise it shows X, O or transparent from board.
     * The grid is made visible only when a game has started and is not over.
     */
    public static void refreshBoard(TicTacToeWidget ticTacToeWidget, Context context, int[] indices, boolean isSkipAction) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetClearVisibility = prefs.getBoolean(TicTacToeWidget.class.getSimpleName(), false);
        prefs.getBoolean("material_you", false);
        SharedPreferences gamePrefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
        String gameState = gamePrefs.getString("game_state", "TAP_TO_START");
        boolean forever = gamePrefs.getBoolean("game_over", false);
        int length = ids.length;
        int i = 0;
        while (i < length) {
            // Picks the layout the same way updateWidget does, from the boolean stored under this
            // class's simple name.
            int layoutId = !widgetClearVisibility ? R.layout.material_you_for_2  : R.layout.tic_tac_toe_widget_you;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            if (!gameState.equals("TAP_TO_START") && !forever) {
                remoteViews.setViewVisibility(R.id.gridLayout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tic_toe_bg, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tap_start, View.GONE);
                remoteViews.setViewVisibility(R.id.forever, View.GONE);
            }
            for (int index : indices) {
                // Each cell view is found by "btn" plus its index, such as btn4. A name with no
                // matching id gives 0, and that cell is skipped.
                int resId = context.getResources().getIdentifier(StringFormatter.concat("btn", index), "id", context.getPackageName());
                if (resId != 0) {
                    int res = R.drawable.transparent;
                    if (isSkipAction) {
                        remoteViews.setInt(resId, "setBackgroundResource", R.drawable.transparent);
                    } else {
                        char c = board[index];
                        if (c == 'X') {
                            res = R.drawable.x_tic;
                        } else if (c == 'O') {
                            res = R.drawable.tic_round;
                        }
                        remoteViews.setInt(resId, "setBackgroundResource", res);
                    }
                }
            }
            WidgetCaptureUpdates.update(appWidgetManager, ids[i], remoteViews);
            i++;
        }
    }

    /**
     * Scans rows, then columns, then the 0-4-8 diagonal, then the 2-4-6 diagonal. It returns the
     * mark of the first full line and records that line's cells in winningLine, or returns ' '
     * when no line is complete. winningLine changes only when a line is found. Example: X at 2, 4
     * and 6 with no other full line gives 'X' and winningLine {2, 4, 6}.
     */
    public static char checkWinner() {
        int i = 0;
        while (i < 3) {
            int rowStart = i * 3;
            char rowMark = board[rowStart];
            if (rowMark != ' ' && rowMark == board[rowStart + 1] && rowMark == board[rowStart + 2]) {
                winningLine = new int[]{rowStart, rowStart + 1, rowStart + 2};
                return rowMark;
            }
            i++;
        }
        int column = 0;
        while (column < 3) {
            char columnMark = board[column];
            if (columnMark != ' ' && columnMark == board[column + 3] && columnMark == board[column + 6]) {
                winningLine = new int[]{column, column + 3, column + 6};
                return columnMark;
            }
            column++;
        }
        char diagonalMark = board[0];
        if (diagonalMark != ' ' && diagonalMark == board[4] && diagonalMark == board[8]) {
            winningLine = new int[]{0, 4, 8};
            return diagonalMark;
        }
        char antiDiagonalMark = board[2];
        // This is the negated test: any empty cell or mismatch on the last diagonal means no line
        // at all.
        if (antiDiagonalMark == ' ' || antiDiagonalMark != board[4] || antiDiagonalMark != board[6]) {
            return ' ';
        }
        winningLine = new int[]{2, 4, 6};
        return antiDiagonalMark;
    }

    /**
     * Tries mark in each empty cell in index order and returns the first cell that wins, or -1. Every
     * trial cell is restored to ' ' before returning, but winningLine keeps the last trial line.
     */
    public static int findWinningMove(char mark) {
        for (int i = 0; i < 9; i++) {
            if (board[i] == ' ') {
                board[i] = mark;
                if (checkWinner() == mark) {
                    board[i] = ' ';
                    return i;
                }
                board[i] = ' ';
            }
        }
        return -1;
    }

    /**
     * Chooses O's move by priority: win now, else block X's winning cell, else take the centre,
     * else a random free corner, else a random free edge; a full board is left unchanged. Example:
     * X on 0 and 1 with no O win available puts O on 2, because findWinningMove('X') finds that 2
     * completes the top row.
     */
    public static void playAiMove() {
        int win = findWinningMove('O');
        if (win != -1) {
            board[win] = 'O';
            return;
        }
        int block = findWinningMove('X');
        if (block != -1) {
            board[block] = 'O';
            return;
        }
        if (board[4] == ' ') {
            board[4] = 'O';
            return;
        }
        ArrayList freeCorners = new ArrayList();
        for (Integer corner : Arrays.asList(new Integer[]{0, 2, 6, 8})) {
            int cornerCell = corner.intValue();
            if (board[cornerCell] == ' ') {
                freeCorners.add(corner);
            }
        }
        if (!freeCorners.isEmpty()) {
            int chosenCorner = ((Integer) freeCorners.get(new Random().nextInt(freeCorners.size()))).intValue();
            board[chosenCorner] = 'O';
            return;
        }
        ArrayList freeEdges = new ArrayList();
        for (Integer edge : Arrays.asList(new Integer[]{1, 3, 5, 7})) {
            int edgeCell = edge.intValue();
            if (board[edgeCell] == ' ') {
                freeEdges.add(edge);
            }
        }
        if (!freeEdges.isEmpty()) {
            int chosenEdge = ((Integer) freeEdges.get(new Random().nextInt(freeEdges.size()))).intValue();
            board[chosenEdge] = 'O';
        }
    }

    /**
     * Clears the board and both flags, then writes an empty board, an empty status and game_over
     * false. game_state is left for callers to set.
     */
    public static void resetGame(Context context) {
        Arrays.fill(board, ' ');
        gameOver = false;
        aiThinking = false;
        SharedPreferences.Editor edit = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
        edit.putString("board", new String(board));
        edit.putString("status", "");
        edit.putBoolean("game_over", false);
        edit.apply();
    }

    /**
     * Persists only board and gameOver; status is written separately by onPlayerMove.
     */
    public static void saveGame(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
        edit.putString("board", new String(board));
        edit.putBoolean("game_over", gameOver);
        edit.apply();
    }

    /**
     * Rebuilds one widget instance from stored state. It reloads board and gameOver, picks the
     * layout from the stored purchase flag, scales the grid when size options are given, and then
     * shows one of three screens chosen by game_state and gameOver.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences gamePrefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
        String gameState = gamePrefs.getString("game_state", "TAP_TO_START");
        // Nine spaces, meaning an empty board, when nothing is stored.
        String boardStr = gamePrefs.getString("board", "         ");
        int heightLimit = 145;
        board = boardStr.toCharArray();
        gameOver = gamePrefs.getBoolean("game_over", false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Size thresholds come from default preferences, falling back to 145 and 200 in the same
        // dp units as the widget options.
        int heightLimit2 = prefs.getInt("widget_min_height_threshold", heightLimit);
        int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean isPurchased = prefs.getBoolean(TicTacToeWidget.class.getSimpleName(), false);
        int statusVisibility = View.GONE;
        RemoteViews remoteViews;
        if (!isPurchased) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.tic_tac_toe_widget_you);
            Log.d("AA JOJEsada", "NO YOU");
            if (prefs.getBoolean("improve_visibility", false)) {
                remoteViews.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }
        int widgetSize;
        // Without options, nothing is resized and the layout's own sizes apply.
        if (options != null) {
            // Example: minWidth 250 and minHeight 110 with the default thresholds counts as short,
            // since 110 < 145, so the size is min(250, 200) = 200. With minHeight 180 the size is
            // min(250, 180) = 180.
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");

            // Short widgets are sized by width (capped), others by the smaller side
            widgetSize = minHeight < heightLimit2 ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
            // Each cell gets about a third of widgetSize, while the whole grid gets all of it.
            // Example: widgetSize 180 gives 180 × 33.3293 / 100 ≈ 59.99 dp per cell.
            float dimen = (float) ((widgetSize * 33.3293d) / 100.0d);
            remoteViews.setViewLayoutHeight(R.id.btn0, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn0, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn1, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn1, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn2, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn2, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn3, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn3, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn4, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn4, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn5, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn5, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn6, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn6, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn7, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn7, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.btn8, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.btn8, dimen, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.tick_toe, (float) widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.tick_toe, (float) widgetSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Start screen: only the tap-to-start view is shown, and tapping it broadcasts
        // START_GAME_ACTION.
        if (gameState.equals("TAP_TO_START")) {
            remoteViews.setViewVisibility(R.id.tap_start, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tic_toe_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.gridLayout, View.GONE);
            remoteViews.setViewVisibility(R.id.tvStatus, View.GONE);
            remoteViews.setViewVisibility(R.id.forever, View.GONE);
            // The start, skip and cell PendingIntents use different actions or request codes, so
            // FLAG_UPDATE_CURRENT updates only the matching one.
            remoteViews.setOnClickPendingIntent(R.id.tap_start, PendingIntent.getBroadcast(context, 0, StringFormatter.createIntent(context, TicTacToeWidget.class, "START_GAME_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (gameOver) {
            remoteViews.setViewVisibility(R.id.tap_start, View.GONE);
            remoteViews.setViewVisibility(R.id.tic_toe_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.gridLayout, View.GONE);
            remoteViews.setViewVisibility(R.id.tvStatus, View.GONE);
            // Only the three known status strings pick a result image. With any other status, the
            // forever view's image and visibility are not set here.
            String status = gamePrefs.getString("status", "");
            if (status.equals("You Win! :)")) {
                remoteViews.setImageViewResource(R.id.forever, R.drawable.winner);
                remoteViews.setViewVisibility(R.id.forever, View.VISIBLE);
            } else if (status.equals("You Lose! :(")) {
                remoteViews.setImageViewResource(R.id.forever, R.drawable.looser);
                remoteViews.setViewVisibility(R.id.forever, View.VISIBLE);
            } else if (status.equals("Game Draw!")) {
                remoteViews.setImageViewResource(R.id.forever, R.drawable.draw);
                remoteViews.setViewVisibility(R.id.forever, View.VISIBLE);
            }
            remoteViews.setOnClickPendingIntent(R.id.forever, PendingIntent.getBroadcast(context, 999, StringFormatter.createIntent(context, TicTacToeWidget.class, "SKIP_RESULT_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            remoteViews.setViewVisibility(R.id.tap_start, View.GONE);
            remoteViews.setViewVisibility(R.id.tic_toe_bg, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.gridLayout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.forever, View.GONE);
            // The status text is shown only when it is non-empty.
            String status2 = gamePrefs.getString("status", "");
            if (!TextUtils.isEmpty(status2)) {
                statusVisibility = View.VISIBLE;
            }
            remoteViews.setViewVisibility(R.id.tvStatus, statusVisibility);
            remoteViews.setTextViewText(R.id.tvStatus, status2);
            for (int position = 0; position < 9; position++) {
                int identifier = context.getResources().getIdentifier(StringFormatter.concat("btn", position), "id", context.getPackageName());
                char cell = board[position];
                if (cell == 'X') {
                    remoteViews.setInt(identifier, "setBackgroundResource", R.drawable.x_tic);
                } else if (cell == 'O') {
                    remoteViews.setInt(identifier, "setBackgroundResource", R.drawable.tic_round);
                } else {
                    remoteViews.setInt(identifier, "setBackgroundResource", R.drawable.transparent);
                }
                remoteViews.setTextViewText(identifier, "");
                Intent intent = new Intent(context, TicTacToeWidget.class);
                intent.setAction("PLAY_ACTION");
                intent.putExtra("position", position);
                // The request code equals the cell position. All nine intents share one action and
                // differ only in extras, which do not distinguish PendingIntents. Without distinct
                // codes, FLAG_UPDATE_CURRENT would give every cell the last position.
                remoteViews.setOnClickPendingIntent(identifier, PendingIntent.getBroadcast(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Releases the wake lock if it is held, cancels any earlier boardTimer and posts a new one 1.5
     * seconds later, so repeated calls leave only the latest task pending.
     */
    public final void resetGameAfterDelay(Context context) {
        PowerManager.WakeLock heldLock = wakeLock;
        if (heldLock != null && heldLock.isHeld()) {
            wakeLock.release();
        }
        PostedResultTask resetRunnable = boardTimer;
        if (resetRunnable != null) {
            uiHandler.removeCallbacks(resetRunnable);
        }
        PostedResultTask resetRunnable2 = new PostedResultTask(9, this, context, false);
        boardTimer = resetRunnable2;
        uiHandler.postDelayed(resetRunnable2, 1500);
    }

    /**
     * Settles the board after a move. On a win, it posts WinHighlightTask with the winning cells,
     * stores the win or loss status and game over, then posts DelayedBoardTask kind 2 one second
     * later. On a full board without a winner, it stores a draw, saves, redraws and schedules the
     * delayed reset. Otherwise it clears the status.
     */
    public final void onPlayerMove(Context context) {
        char winner = checkWinner();
        SharedPreferences.Editor edit = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
        boolean hasEmptyCell = false;
        if (winner != ' ') {
            // winningLine is read right after checkWinner, so it still holds this win's cells. The
            // player is X, so 'X' maps to the win text and any other mark to the loss text.
            int[] line = winningLine;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new WinHighlightTask(this, context, line, handler));
            edit.putString("status", winner == 'X' ? "You Win! :)" : "You Lose! :(");
            edit.putBoolean("game_over", true);
            gameOver = true;
            edit.apply();
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedBoardTask(this, context, 2), 1000);
        } else {
            // This scan runs only when there is no winner, so a winning move that fills the board
            // counts as a win, not a draw.
            for (char c : board) {
                if (c == ' ') {
                    hasEmptyCell = true;
                }
            }
            if (!hasEmptyCell) {
                edit.putString("status", "Game Draw!");
                edit.putBoolean("game_over", true);
                gameOver = true;
                edit.apply();
                saveGame(context);
                refreshWidgets(context);
                resetGameAfterDelay(context);
                return;
            }
            edit.putString("status", "");
            edit.apply();
        }
    }

    /**
     * Cancels any earlier pendingTimer and posts a fresh one after one second, so only one is ever
     * pending. Starts and accepted taps call it after storing last_action_time.
     */
    public final void scheduleBoardTimer(Context context) {
        if (pendingTimer != null) {
            uiHandler.removeCallbacks(pendingTimer);
        }
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        PostedResultTask task = new PostedResultTask(10, this, context, false);
        pendingTimer = task;
        uiHandler.postDelayed(task, 1000);
    }

    /**
     * Redraws every instance by calling onUpdate with all of this provider's ids; the data-changed
     * notice for tic_toe_bg is sent first.
     */
    public final void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TicTacToeWidget.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.tic_toe_bg);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        PowerManager.WakeLock heldLock = wakeLock;
        if (heldLock != null && heldLock.isHeld()) {
            wakeLock.release();
        }
        PostedResultTask uiTimeoutRunnable = pendingTimer;
        if (uiTimeoutRunnable != null) {
            uiHandler.removeCallbacks(uiTimeoutRunnable);
        }
        PostedResultTask postedResetTimerTask = boardTimer;
        if (postedResetTimerTask != null) {
            uiHandler.removeCallbacks(postedResetTimerTask);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        SharedPreferences.Editor edit = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
        edit.putString("game_state", "TAP_TO_START");
        edit.putBoolean("game_over", false);
        edit.apply();
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TicTacToe:GameWakeLock");
        scheduleBoardTimer(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("SKIP_RESULT_ACTION".equals(action)) {
            // The pending reset is cancelled first so it cannot run after the player has already
            // skipped to the start screen.
            PostedResultTask resetTimerTask = boardTimer;
            if (resetTimerTask != null) {
                uiHandler.removeCallbacks(resetTimerTask);
            }
            resetGame(context);
            SharedPreferences.Editor edit = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
            edit.putString("game_state", "TAP_TO_START");
            edit.putBoolean("game_over", false);
            edit.apply();
            refreshWidgets(context);
        } else if ("START_GAME_ACTION".equals(action)) {
            SharedPreferences gamePrefs = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE);
            // is_player_first defaults to true and is flipped on every start, so first moves
            // alternate. When the AI starts, playAiMove finds no win or block on the empty board
            // and takes the centre, cell 4.
            boolean isPlayerFirst = gamePrefs.getBoolean("is_player_first", true);
            resetGame(context);
            SharedPreferences.Editor edit2 = gamePrefs.edit();
            edit2.putString("game_state", "PLAYING");
            edit2.putBoolean("is_player_first", !isPlayerFirst);
            edit2.putBoolean("game_over", false);
            edit2.apply();
            if (!isPlayerFirst) {
                playAiMove();
                saveGame(context);
            }
            SharedPreferences.Editor edit3 = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
            edit3.putLong("last_action_time", System.currentTimeMillis());
            edit3.apply();
            scheduleBoardTimer(context);
            refreshWidgets(context);
        } else if ("PLAY_ACTION".equals(action)) {
            // Board and game_over are read from preferences because the static fields start empty
            // in a new process.
            boolean storedGameOver = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).getBoolean("game_over", false);
            int position = intent.getIntExtra("position", -1);
            board = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).getString("board", "         ").toCharArray();
            // A tap is ignored if it has no position, if the game is over, while the AI reply is
            // pending, or if the cell is already taken.
            if (position != -1 && !storedGameOver && !aiThinking && board[position] == ' ') {
                SharedPreferences.Editor edit4 = context.getSharedPreferences("TicTacToePrefs", Context.MODE_PRIVATE).edit();
                edit4.putLong("last_action_time", System.currentTimeMillis());
                edit4.apply();
                scheduleBoardTimer(context);
                board[position] = 'X';
                onPlayerMove(context);
                saveGame(context);
                refreshWidgets(context);
                // onPlayerMove has set gameOver if X won or drew. Otherwise taps are blocked and
                // DelayedBoardTask kind 0 runs one second later.
                if (!gameOver) {
                    aiThinking = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedBoardTask(this, context, 0), 1000);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TicTacToeWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
