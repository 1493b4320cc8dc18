package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.game.SoundService;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.services.DiceSoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The game widgets: dice, dice spinner, tic-tac-toe and truth-or-dare play a move on a tap and
 * show its result; the dino widget opens its game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWidgetsTest {

    private static final int ID = 91;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        // The providers keep their game in static fields, which outlive a test.
        DiceWidgetProvider.currentFace = 1;
        DiceWidgetProvider.currentRotation = 0f;
        DiceSpinnerWidget.currentRotation = 0f;
        TruthAndDareWidget.rotation = 0f;
        TruthDareWidgetProvider.rotation = 0f;
        TicTacToeWidget.aiThinking = false;
        TicTacToeWidget2.aiThinking = false;
        TicTacToeWidget.uiHandler = new android.os.Handler(Looper.getMainLooper());
        TicTacToeWidget2.uiHandler = new android.os.Handler(Looper.getMainLooper());
        TicTacToeWidget3.aiThinking = false;
        TicTacToeWidget3.uiHandler = new android.os.Handler(Looper.getMainLooper());
        WidgetTaps.quietProviders();
        while (shadowOf(app).getNextStartedService() != null) {
            // drop services started before
        }
    }

    private View current() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    /** Clicks a view whose tap sends a broadcast and delivers it to the provider it names alone. */
    private void tap(int viewId) throws ReflectiveOperationException {
        int before = shadowOf(app).getBroadcastIntents().size();
        current().findViewById(viewId).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("the tap sent no broadcast", before + 1, sent.size());
        Intent broadcast = sent.get(sent.size() - 1);
        ((AppWidgetProvider) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
    }

    private static void wait(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private int picture(int viewId) {
        ImageView image = current().findViewById(viewId);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private int background(int viewId) {
        return shadowOf(current().findViewById(viewId).getBackground()).getCreatedFromResId();
    }

    // ----- dice -----

    @Test
    public void theDiceRollsOnATapAndLandsOnAFace() throws Exception {
        AppStart.updateWidget(DiceWidgetProvider.class, ID, WidgetTaps.size(180, 180));
        assertEquals(R.drawable.dice_result_1, picture(R.id.dice_image));

        DiceWidgetProvider.random.setSeed(7);
        int face = new Random(7).nextInt(6) + 1;
        tap(R.id.widget_container);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(DiceSoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("ACTION_PLAY_DICE_ROLL_SOUND", sound.getAction());
        assertTrue("it spins through the rolling pictures", Arrays.stream(DiceWidgetProvider.animFrames)
                .anyMatch(frame -> frame == picture(R.id.dice_image)));
        wait(500);
        assertFalse("no tap target while it rolls", current().findViewById(R.id.widget_container).hasOnClickListeners());

        wait(600);
        assertEquals(DiceWidgetProvider.resultFrames[face - 1], picture(R.id.dice_image));
        assertEquals(0f, current().findViewById(R.id.dice_image).getRotation(), 0f);
        tap(R.id.widget_container);
        assertNotNull("once landed it rolls again", shadowOf(app).getNextStartedService());
    }

    @Test
    public void theRollSoundPlaysOnceAndTheServiceThenStops() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent play = new Intent(app, DiceSoundService.class).setAction("ACTION_PLAY_DICE_ROLL_SOUND");
        ServiceController<DiceSoundService> service = Robolectric.buildService(DiceSoundService.class, play).create().startCommand(0, 1);
        assertTrue(service.get().mediaPlayer.isPlaying());
        wait(1100);
        assertNull(service.get().mediaPlayer);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theDiceSpinnerTurnsOnATapAndStopsWhereTheSpinEnds() throws Exception {
        DiceSpinnerWidget.random.setSeed(7);
        AppStart.updateWidget(DiceSpinnerWidget.class, ID, WidgetTaps.size(180, 180));
        assertEquals(0f, current().findViewById(R.id.dice_image).getRotation(), 0f);
        tap(R.id.widget_container);
        wait(1000);
        float turning = current().findViewById(R.id.dice_image).getRotation();
        assertTrue(turning != 0f);
        assertFalse("no tap target while it spins", current().findViewById(R.id.widget_container).hasOnClickListeners());

        wait(2100);
        float stopped = current().findViewById(R.id.dice_image).getRotation();
        assertEquals(DiceSpinnerWidget.currentRotation, stopped, 0f);
        assertTrue(stopped >= 0f && stopped < 360f);
        assertFalse(app.getSharedPreferences("DiceSpinnerWidget", 0).getBoolean("isSpinning", true));
        assertTrue(current().findViewById(R.id.widget_container).hasOnClickListeners());
    }

    @Test
    public void aRolledDiceKeepsTheImproveVisibilityBackground() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("improve_visibility", true).commit();
        for (Class<? extends AppWidgetProvider> dice : List.of(DiceWidgetProvider.class, DiceWidgetProvider2.class)) {
            AppStart.updateWidget(dice, ID, WidgetTaps.size(180, 180));
            tap(R.id.widget_container);
            wait(1100);
            assertEquals(dice.getSimpleName(), View.VISIBLE,
                    current().findViewById(R.id.background_image_improve).getVisibility());
        }
    }

    @Test
    public void aSpinFlagLeftByAnEndedProcessDoesNotBlockTheNextTap() throws Exception {
        // A process that ended mid-spin leaves the stored flag true; a new one has no handler yet.
        DiceWidgetProvider.animationHandler = null;
        DiceWidgetProvider2.handler = null;
        DiceSpinnerWidget.animationHandler = null;
        DiceSpinnerWidget2.Handler = null;
        TruthAndDareWidget.handler = null;
        TruthDareWidgetProvider.handler = null;
        Object[][] games = {{DiceWidgetProvider.class, "DiceWidget"}, {DiceWidgetProvider2.class, "DiceWidgetR"},
                {DiceSpinnerWidget.class, "DiceSpinnerWidget"}, {DiceSpinnerWidget2.class, "DiceSpinnerWidgetR"},
                {TruthAndDareWidget.class, "TruthDareWidget"}, {TruthDareWidgetProvider.class, "TruthDareWidget"}};
        for (Object[] game : games) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) game[0];
            AppStart.updateWidget(provider, ID, WidgetTaps.size(180, 180));
            app.getSharedPreferences((String) game[1], 0).edit().putBoolean("isSpinning", true).commit();
            tap(R.id.widget_container);
            assertFalse(provider.getSimpleName() + " spins",
                    current().findViewById(R.id.widget_container).hasOnClickListeners());
            wait(7500);
        }
    }

    // ----- tic-tac-toe -----

    private int cell(int position) {
        return background(cellId(position));
    }

    private int cellId(int position) {
        return app.getResources().getIdentifier("btn" + position, "id", app.getPackageName());
    }

    /** Plays X on a cell and lets the second the AI takes to answer pass. */
    private void play(int position) throws Exception {
        tap(cellId(position));
        wait(1000);
    }

    private void startGame() throws Exception {
        tap(R.id.tap_start);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, current().findViewById(R.id.gridLayout).getVisibility());
        assertEquals(View.GONE, current().findViewById(R.id.tap_start).getVisibility());
    }

    @Test
    public void ticTacToeGoesFromStartToXThenOThenTheResult() throws Exception {
        AppStart.updateWidget(TicTacToeWidget.class, ID, WidgetTaps.size(180, 180));
        assertEquals(View.VISIBLE, current().findViewById(R.id.tap_start).getVisibility());
        assertEquals(View.GONE, current().findViewById(R.id.gridLayout).getVisibility());
        startGame();

        tap(cellId(0));
        assertEquals("X shows at once", R.drawable.x_tic, cell(0));
        assertEquals(R.drawable.transparent, cell(4));
        tap(cellId(8));
        assertEquals("a tap while O thinks is ignored", R.drawable.transparent, cell(8));
        wait(1000);
        assertEquals("O takes the centre a second later", R.drawable.tic_round, cell(4));

        play(2);
        assertEquals("O blocks the top row", R.drawable.tic_round, cell(1));
        play(3);
        wait(800);
        assertEquals("O completes the middle column", R.drawable.tic_round, cell(7));
        wait(200);
        assertEquals(View.GONE, current().findViewById(R.id.gridLayout).getVisibility());
        assertEquals(View.VISIBLE, current().findViewById(R.id.forever).getVisibility());
        assertEquals(R.drawable.looser, picture(R.id.forever));

        tap(R.id.forever);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, current().findViewById(R.id.tap_start).getVisibility());
    }

    @Test
    public void aForkWinsAndTheNextGameTheAiOpens() throws Exception {
        AppStart.updateWidget(TicTacToeWidget2.class, ID, WidgetTaps.size(180, 180));
        startGame();
        play(0);
        play(8);
        // O took one of the free corners; X takes the other and has two lines to finish.
        int corner = cell(2) == R.drawable.tic_round ? 6 : 2;
        play(corner);
        play(corner == 6 ? 7 : 5);
        assertEquals(R.drawable.winner, picture(R.id.forever));
        tap(R.id.forever);

        startGame();
        assertEquals("the AI opens the second game in the centre", R.drawable.tic_round, cell(4));
        assertEquals(R.drawable.transparent, cell(0));
    }

    @Test
    public void aFullBoardWithoutALineIsADrawAndTheBoardIsThenCleared() throws Exception {
        AppStart.updateWidget(TicTacToeWidget3.class, ID, WidgetTaps.size(180, 180));
        startGame();
        for (int position : new int[]{0, 1, 6, 5}) {
            play(position);
        }
        tap(cellId(7));
        assertEquals(R.drawable.draw, picture(R.id.forever));
        wait(1500);
        assertEquals(View.VISIBLE, current().findViewById(R.id.gridLayout).getVisibility());
        for (int position = 0; position < 9; position++) {
            assertEquals("the round is cleared for the next", R.drawable.transparent, cell(position));
        }
    }

    @Test
    public void aGameGoesOnWhenTheProcessRestartedMidGame() throws Exception {
        for (Class<? extends AppWidgetProvider> game : List.of(TicTacToeWidget.class, TicTacToeWidget2.class, TicTacToeWidget3.class)) {
            AppStart.updateWidget(game, ID, WidgetTaps.size(180, 180));
            startGame();
            play(0);
            // A new process starts with a fresh static board until a redraw reloads it.
            TicTacToeWidget.board = new char[9];
            TicTacToeWidget2.board = new char[9];
            TicTacToeWidget3.board = new char[9];
            tap(cellId(8));
            assertEquals(game.getSimpleName(), R.drawable.x_tic, cell(8));
            wait(1000);
        }
    }

    @Test
    public void aGameLeftAloneForAMinuteGoesBackToTheStart() throws Exception {
        AppStart.updateWidget(TicTacToeWidget.class, ID, WidgetTaps.size(180, 180));
        startGame();
        play(0);
        wait(5000);
        assertEquals(View.VISIBLE, current().findViewById(R.id.gridLayout).getVisibility());
        app.getSharedPreferences("TicTacToePrefs", 0).edit()
                .putLong("last_action_time", System.currentTimeMillis() - 61_000L).commit();
        wait(1000);
        assertEquals(View.VISIBLE, current().findViewById(R.id.tap_start).getVisibility());
        assertEquals(View.GONE, current().findViewById(R.id.gridLayout).getVisibility());
    }

    // ----- truth or dare -----

    /** Spins the bottle with a seeded random and returns the picture it stops on. */
    private int spin(Class<? extends AppWidgetProvider> provider, Random random, long seed) throws Exception {
        random.setSeed(seed);
        AppStart.updateWidget(provider, ID, WidgetTaps.size(180, 180));
        assertEquals(View.VISIBLE, current().findViewById(R.id.spin_overlay).getVisibility());
        tap(R.id.widget_container);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("ACTION_PLAY_SPIN_SOUND", sound.getAction());
        assertEquals(View.GONE, current().findViewById(R.id.result_image).getVisibility());
        wait(4100);
        assertEquals(View.VISIBLE, current().findViewById(R.id.result_image).getVisibility());
        float stopped = current().findViewById(R.id.bottle_image).getRotation();
        assertEquals(stopped, current().findViewById(R.id.result_image).getRotation(), 0f);
        int result = picture(R.id.result_image);
        wait(3100);
        return result;
    }

    @Test
    public void truthOrDareSpinsTheBottleAndShowsDareOnTheRightHalfAndTruthOnTheLeft() throws Exception {
        // Seed 42 stops the bottle near 66 degrees, seed 1234 near 338.
        assertEquals(R.drawable.dare_, spin(TruthAndDareWidget.class, TruthAndDareWidget.random, 42));
        assertEquals(66f, TruthAndDareWidget.rotation, 1f);
        TruthAndDareWidget.rotation = 0f;
        assertEquals(R.drawable.truth_, spin(TruthAndDareWidget.class, TruthAndDareWidget.random, 1234));
        assertEquals(338f, TruthAndDareWidget.rotation, 1f);

        assertEquals(R.drawable.dare_, spin(TruthDareWidgetProvider.class, TruthDareWidgetProvider.random, 42));
        TruthDareWidgetProvider.rotation = 0f;
        assertEquals(R.drawable.truth_, spin(TruthDareWidgetProvider.class, TruthDareWidgetProvider.random, 1234));
    }

    // ----- dino -----

    @Test
    public void theDinoWidgetOpensTheGame() {
        for (Class<? extends AppWidgetProvider> dino : List.of(DinoWidgetProvider.class, DinoWidgetProvider2.class)) {
            View widget = AppStart.updateWidget(dino, ID, WidgetTaps.size(180, 180));
            Intent opened = WidgetTaps.tap(widget, R.id.dino);
            assertEquals(dino.getSimpleName(), Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse("https://chrome-dino-game.github.io/"), opened.getData());
        }
    }
}
