package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.HabitActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

/**
 * The habit widget and its screen: today marked done on the screen, and the month's done days and
 * tracked days on the widget (count and dots).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class})
public class HabitWidgetsTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private TimeZone zone;
    private Calendar today;

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        zone = TimeZone.getDefault();
        // Midday, so that the date holds through the test.
        ClockWidgetTesting.setLocalTime(12, 0);
        today = Calendar.getInstance();
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        ListWidgetTesting.forgetProcessState(HabitWidgetR.class);
    }

    private int key(int day) {
        return HabitWidgetR.toDateKey(today.get(Calendar.YEAR), today.get(Calendar.MONTH), day);
    }

    private String countShown() {
        for (int i = ClockWidgetTesting.TEXTS.size() - 1; i >= 0; i--) {
            if (ClockWidgetTesting.TEXTS.get(i).endsWith(" Days")) {
                return ClockWidgetTesting.TEXTS.get(i);
            }
        }
        return null;
    }

    private int dot(View widget, int day) {
        int id = app.getResources().getIdentifier("habit_dot_" + day, "id", app.getPackageName());
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void markingTodayDoneOnTheScreenShowsOnTheWidget() {
        int id = 95;
        int day = today.get(Calendar.DAY_OF_MONTH);
        View widget = AppStart.updateWidget(HabitWidgetR.class, id, WidgetTaps.size(250, 250));
        // Tracking starts today: no day done of one.
        assertEquals("00/01 Days", countShown());
        assertEquals(R.drawable.grey_dot_r3, dot(widget, day));

        Intent open = WidgetTaps.relaySingleTap(WidgetTaps.tap(widget, R.id.habit_root));
        HabitActivity screen = Robolectric.buildActivity(HabitActivity.class, open).setup().get();
        View todayCell = null;
        for (int i = 0; i < screen.calendarGrid.getChildCount(); i++) {
            TextView number = screen.calendarGrid.getChildAt(i).findViewById(R.id.day_number);
            if (number != null && number.getText().toString().equals(String.valueOf(day))) {
                todayCell = screen.calendarGrid.getChildAt(i);
            }
        }
        todayCell.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Set<String> done = app.getSharedPreferences("HabitWidgetPrefs", 0).getStringSet("habit_days_" + id, Set.of());
        assertEquals(Set.of(String.valueOf(key(day))), done);
        assertEquals("01/01 Days", countShown());
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(R.drawable.white_dot_r2, dot(widget, day));
        assertEquals("1 of 1 days done this month", screen.streakText.getText().toString());
    }

    @Test
    public void theWidgetCountsThisMonthsDoneDaysOfTheDaysTrackedSinceTheStart() {
        int id = 96;
        int day = today.get(Calendar.DAY_OF_MONTH);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        int lastMonthKey = HabitWidgetR.toDateKey(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        app.getSharedPreferences("HabitWidgetPrefs", 0).edit()
                .putInt("habit_start_" + id, HabitWidgetR.toDateKey(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1))
                .putStringSet("habit_days_" + id, Set.of(String.valueOf(key(day)), String.valueOf(lastMonthKey))).commit();
        View widget = AppStart.updateWidget(HabitWidgetR.class, id, WidgetTaps.size(250, 250));

        // Last month's day is not counted; every day of this month up to today is tracked.
        assertEquals(String.format(java.util.Locale.US, "01/%02d Days", day), countShown());
        int daysInMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= daysInMonth; d++) {
            int expected = d == day ? R.drawable.white_dot_r2 : d < day ? R.drawable.grey_dot_r3 : R.drawable.grey_dot_r2;
            assertEquals("day " + d, expected, dot(widget, d));
        }
        for (int d = daysInMonth + 1; d <= 35; d++) {
            int dotId = app.getResources().getIdentifier("habit_dot_" + d, "id", app.getPackageName());
            assertEquals(View.INVISIBLE, widget.findViewById(dotId).getVisibility());
        }
    }
}
