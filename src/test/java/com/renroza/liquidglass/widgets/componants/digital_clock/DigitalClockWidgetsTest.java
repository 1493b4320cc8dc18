package com.renroza.liquidglass.widgets.componants.digital_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The digital clocks: time and date in the stored format, the next alarm, and the clock tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class, ClockWidgetTesting.RecordingTextBitmapCreatorL.class})
public class DigitalClockWidgetsTest {

    private final Application context = ApplicationProvider.getApplicationContext();
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        LicenseState.onLicensed(context);
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void digitalClockShowsTheTimeAndDateInTheStoredFormat() {
        ClockWidgetTesting.setLocalTime(21, 5);
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_24_hour_clock", true).commit();

        AppStart.updateWidget(NewClockDigi4.class, 71, WidgetTaps.size(250, 250));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("21:05"));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains(
                today.format(DateTimeFormatter.ofPattern("dd MMMM, EEEE", Locale.US)).toUpperCase(Locale.US)));

        // 12-hour time, month first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_24_hour_clock", false)
                .putString("widget_date_format", "MMMM dd yyyy").commit();
        ClockWidgetTesting.TEXTS.clear();
        AppStart.updateWidget(NewClockDigi4.class, 71, WidgetTaps.size(250, 250));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("09:05"));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains(
                today.format(DateTimeFormatter.ofPattern("MMMM dd, EEEE", Locale.US)).toUpperCase(Locale.US)));
    }

    @Test
    public void alarmWidgetShowsTheNextAlarmOrNoAlarm() {
        ClockWidgetTesting.setLocalTime(22, 0);
        AppStart.updateWidget(AlarmClock3R.class, 72, WidgetTaps.size(250, 110));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("No Alarm"));

        // Tomorrow 07:30, as the clock app sets it.
        long trigger = LocalDate.now(ZoneId.systemDefault()).plusDays(1).atTime(7, 30)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(trigger, show), show);
        ClockWidgetTesting.TEXTS.clear();
        AppStart.updateWidget(AlarmClock3R.class, 72, WidgetTaps.size(250, 110));

        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("07:30"));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("AM"));
        assertFalse(ClockWidgetTesting.TEXTS.contains("No Alarm"));
    }

    /** Sets the next alarm to tomorrow at hour:minute, as the clock app sets it. */
    private void alarmTomorrowAt(int hour, int minute) {
        long trigger = LocalDate.now(ZoneId.systemDefault()).plusDays(1).atTime(hour, minute)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(trigger, show), show);
    }

    @Test
    public void twentyFourHourClocksShowNoAmPmMarker() {
        ClockWidgetTesting.setLocalTime(21, 5);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_24_hour_clock", true).commit();
        alarmTomorrowAt(19, 30);
        AppStart.updateWidget(ClockWidgetOvalR.class, 74, WidgetTaps.size(250, 72));
        AppStart.updateWidget(TimeWidgetOvalR.class, 75, WidgetTaps.size(250, 72));
        AppStart.updateWidget(AlarmClock3R.class, 76, WidgetTaps.size(250, 110));

        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.containsAll(List.of("It's 21:05", "21:05", "19:30")));
        assertFalse(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.stream().anyMatch(text -> text.contains("PM")));
    }

    @Test
    public void twelveHourAlarmBarTellsAnEveningAlarmFromAMorningOne() {
        ClockWidgetTesting.setLocalTime(15, 0);
        alarmTomorrowAt(19, 30);
        AppStart.updateWidget(AlarmClockWidgetBarR.class, 77, WidgetTaps.size(250, 72));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("07:30 PM"));
    }

    @Test
    public void alarmDotsLightTheDaysOfTheClockProvidersMondayFirstMask() {
        Robolectric.setupContentProvider(MondayAlarmProvider.class, "com.android.deskclock");
        View clock = AppStart.updateWidget(AlarmClock3R.class, 80, WidgetTaps.size(250, 110));
        View bar = AppStart.updateWidget(AlarmClockWidgetBarR.class, 81, WidgetTaps.size(250, 72));

        for (View root : List.of(clock, bar)) {
            assertEquals(R.drawable.monday_dot3, dot(root, R.id.day_mon));
            assertEquals(R.drawable.s_normal, dot(root, R.id.day_sun));
        }
    }

    private static int dot(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ovalDigitsShowTheCurrentTime() {
        ClockWidgetTesting.setLocalTime(21, 5);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_24_hour_clock", true).commit();
        AppStart.updateWidget(DigitalOvalClockWidgetR.class, 78, WidgetTaps.size(250, 250));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("2105"));
    }

    @Test
    public void ovalClocksUpdatedBeforeTheHostGivesTheirSizeKeepTheirHeight() {
        for (Class<?> provider : List.of(ClockWidgetOvalR.class, TimeWidgetOvalR.class)) {
            // As the README's start updates a widget: no size options yet.
            View root = AppStart.updateWidget(provider, 79);
            AppStart.layOut(root, 600, 300);
            assertTrue(provider.getSimpleName(), root.findViewById(R.id.widget_layout).getHeight() > 0);
        }
    }

    @Test
    public void tappingTheClockOpensTheClockApp() {
        WidgetTaps.installLaunchable("com.google.android.deskclock", "Clock");
        View widget = AppStart.updateWidget(NewClockDigi4.class, 73, WidgetTaps.size(250, 250));

        Intent relayed = WidgetTaps.tap(widget, R.id.cl_new);
        assertEquals(WidgetTapService.class.getName(), relayed.getComponent().getClassName());
        Intent opened = WidgetTaps.relaySingleTap(relayed);

        assertNotNull(opened);
        assertEquals("com.google.android.deskclock", opened.getComponent().getPackageName());
    }

    /** The clock app's alarms: one enabled alarm on Mondays, bit 0 of its Monday-first day mask. */
    public static class MondayAlarmProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"daysofweek", "enabled"});
            cursor.addRow(new Object[]{1, 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
