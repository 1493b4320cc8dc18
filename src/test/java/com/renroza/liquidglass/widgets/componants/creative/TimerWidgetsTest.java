package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivityNonR;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The pomodoro and stopwatch widgets: their start/pause and reset buttons, the time they count
 * (the widgets tick on the main looper, whose clock the tests move on), and the end of a session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class,
        ListWidgetTesting.WorkerThreadUpdates.class, ListWidgetTesting.ExplicitWidgetBroadcasts.class})
public class TimerWidgetsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        // The tickers are kept in static fields: none is pending at the start of a test.
        forgetTickers();
    }

    @After
    public void forgetTickers() {
        ListWidgetTesting.forgetProcessState(PomodoroWidget.class, StopWatchWidget.class);
    }

    /** The time the widget drew last ("mm:ss"). */
    private static String timeShown() {
        List<String> texts = ClockWidgetTesting.TEXTS;
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i).matches("\\d+(:\\d\\d)+")) {
                return texts.get(i);
            }
        }
        return null;
    }

    private View current(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private int icon(int id, int viewId) {
        return shadowOf(((ImageView) current(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static void letTimePass(long minutes, long seconds) {
        ShadowLooper.idleMainLooper(minutes * 60 + seconds, TimeUnit.SECONDS);
    }

    @Test
    public void pomodoroCountsDownPausesEndsWithANotificationAndResets() {
        int id = 91;
        AppStart.updateWidget(PomodoroWidget.class, id, WidgetTaps.size(250, 250));
        assertEquals("15:00", timeShown());
        assertEquals(R.drawable.ic_start_s, icon(id, R.id.pomodoro_action_button));

        WidgetTaps.tap(current(id), R.id.pomodoro_action_button2);
        assertEquals(R.drawable.ic_stop_s, icon(id, R.id.pomodoro_action_button));
        letTimePass(2, 0);
        assertEquals("13:00", timeShown());

        WidgetTaps.tap(current(id), R.id.pomodoro_action_button2);
        assertEquals(R.drawable.ic_start_s, icon(id, R.id.pomodoro_action_button));
        letTimePass(1, 0);
        assertEquals("13:00", timeShown());

        WidgetTaps.tap(current(id), R.id.pomodoro_action_button2);
        letTimePass(13, 2);
        // The session is over: the widget stops at zero and says so in a notification.
        assertEquals("00:00", timeShown());
        assertEquals(R.drawable.ic_start_s, icon(id, R.id.pomodoro_action_button));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("15 minute session finished", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        WidgetTaps.tap(current(id), R.id.pomodoro_reset_button2);
        assertEquals("15:00", timeShown());
    }

    @Test
    public void theSessionScreenSetsTheLengthTheWidgetStartsFrom() {
        int id = 92;
        View widget = AppStart.updateWidget(PomodoroWidget.class, id, WidgetTaps.size(250, 250));
        Intent open = WidgetTaps.relaySingleTap(WidgetTaps.tap(widget, R.id.pomodoro_root));
        assertEquals(PomodoroSessionActivityNonR.class.getName(), open.getComponent().getClassName());
        PomodoroSessionActivityNonR screen = Robolectric.buildActivity(PomodoroSessionActivityNonR.class, open).setup().get();
        ChipGroup presets = screen.findViewById(R.id.chip_group_presets);
        // The presets are 5, 10, 15 and 20 minutes.
        ((Chip) presets.getChildAt(3)).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(20 * 60_000L, PomodoroWidget.getSessionMs(id, app));
        assertEquals("20:00", timeShown());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stopwatchStartsPausesAndResets() {
        int id = 93;
        AppStart.updateWidget(StopWatchWidget.class, id, WidgetTaps.size(250, 250));
        assertEquals("00:00", timeShown());

        WidgetTaps.tap(current(id), R.id.action_button2);
        letTimePass(1, 5);
        assertEquals("01:05", timeShown());

        WidgetTaps.tap(current(id), R.id.action_button2);
        letTimePass(0, 30);
        assertEquals("01:05", timeShown());
        assertEquals(R.drawable.ic_start_s, icon(id, R.id.action_button));

        WidgetTaps.tap(current(id), R.id.reset_button2);
        assertEquals("00:00", timeShown());
    }
}
