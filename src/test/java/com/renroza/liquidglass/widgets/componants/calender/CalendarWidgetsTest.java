package com.renroza.liquidglass.widgets.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.componants.creative.ListWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;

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
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendars: the month title and today in the day grid, the events the calendar provider holds
 * (both lists come through the widgets' RemoteViewsServices), the permission prompt, month paging,
 * the week start and the week strip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class,
        ClockWidgetTesting.RecordingTextBitmapWithOutPadding.class})
public class CalendarWidgetsTest {

    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MMM yyyy", Locale.US);

    private final Application context = ApplicationProvider.getApplicationContext();
    private TimeZone zone;
    private Locale locale;
    private LocalDate today;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        LicenseState.onLicensed(context);
        ClockWidgetTesting.TEXTS.clear();
        CalendarStandIn.ROWS.clear();
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        ClockWidgetTesting.setLocalTime(9, 0);
        today = LocalDate.now(ZoneId.systemDefault());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void eventCalendarShowsTheMonthTodayAndTheProvidersEvents() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR);
        CalendarStandIn.add(1, "Dentist", today.atTime(14, 30), false);
        CalendarStandIn.add(2, "Next month trip", today.plusMonths(1).withDayOfMonth(3).atTime(8, 0), false);

        View widget = AppStart.updateWidget(EventCalenderWidgetR.class, 21, WidgetTaps.size(300, 300));

        assertTrue(ClockWidgetTesting.TEXTS.toString(),
                ClockWidgetTesting.TEXTS.contains(today.format(TITLE).toUpperCase(Locale.US)));
        assertGrid(ClockWidgetTesting.collectionRows(widget, R.id.calendar_grid), today, false, true);
        List<String> events = rowTexts(ClockWidgetTesting.collectionRows(widget, R.id.events_list));
        assertEquals(List.of("Dentist|" + today.getDayOfMonth() + " " + today.format(DateTimeFormatter.ofPattern("MMM", Locale.US))
                + ", 02:30 PM|"), events);
        assertEquals(View.GONE, widget.findViewById(R.id.permission_request_view).getVisibility());
    }

    @Test
    public void withoutCalendarPermissionThePromptShowsAndOpensThePermissionRequest() {
        View widget = AppStart.updateWidget(EventCalenderWidgetR.class, 22, WidgetTaps.size(300, 300));

        assertEquals(View.VISIBLE, widget.findViewById(R.id.permission_request_view).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.events_list).getVisibility());
        Intent opened = WidgetTaps.tap(widget, R.id.permission_request_view);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("request_permission", false));
        assertEquals("CALENDAR_READ", opened.getStringExtra("permission_type"));
        assertEquals(EventCalenderWidgetR.class.getName(), opened.getStringExtra("widget_class"));
    }

    @Test
    public void eventListShowsAllDayEventsByDateOnceAndAQuietMonthAsNoEvents() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_24_hour_clock", true).commit();
        // All-day events are stored at UTC midnight of their date.
        CalendarStandIn.add(1, "Holiday", today.atStartOfDay(), true);
        CalendarStandIn.add(2, "Standup", today.atTime(10, 0), false);
        CalendarStandIn.add(3, "Standup", today.atTime(16, 0), false);
        View widget = AppStart.updateWidget(EventCalenderWidgetR.class, 23, WidgetTaps.size(300, 300));

        String day = today.getDayOfMonth() + " " + today.format(DateTimeFormatter.ofPattern("MMM", Locale.US));
        assertEquals(List.of("Holiday|" + day + "|", "Standup|" + day + ", 10:00|"),
                rowTexts(ClockWidgetTesting.collectionRows(widget, R.id.events_list)));

        CalendarStandIn.ROWS.clear();
        assertEquals(List.of("Enjoy your day!|No events|"),
                rowTexts(ClockWidgetTesting.collectionRows(widget, R.id.events_list)));
    }

    @Test
    public void nextMonthButtonPagesOnlyThatWidgetToTheNextMonth() {
        View widget = AppStart.updateWidget(EventCalenderWidgetR.class, 24, WidgetTaps.size(300, 300));
        AppStart.updateWidget(EventCalenderWidgetR.class, 25, WidgetTaps.size(300, 300));
        ClockWidgetTesting.TEXTS.clear();

        widget.findViewById(R.id.next_month_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LocalDate next = today.plusMonths(1);
        assertTrue(ClockWidgetTesting.TEXTS.toString(),
                ClockWidgetTesting.TEXTS.contains(next.format(TITLE).toUpperCase(Locale.US)));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        assertGrid(ClockWidgetTesting.collectionRows(shadowOf(manager).getViewFor(24), R.id.calendar_grid), next, false, false);
        assertGrid(ClockWidgetTesting.collectionRows(shadowOf(manager).getViewFor(25), R.id.calendar_grid), today, false, true);
    }

    @Test
    public void mondayStartMovesTheWeekdayHeaderAndTheFirstDayColumn() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("calendar_week_start_monday", true).commit();

        View widget = AppStart.updateWidget(CalendarWidgetProvider.class, 26, WidgetTaps.size(250, 250));

        int[] header = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};
        StringBuilder letters = new StringBuilder();
        for (int id : header) {
            letters.append(((TextView) widget.findViewById(id)).getText());
        }
        assertEquals("MTWTFSS", letters.toString());
        assertTrue(ClockWidgetTesting.TEXTS.contains(today.format(TITLE).toUpperCase(Locale.US)));
        assertGrid(ClockWidgetTesting.collectionRows(widget, R.id.calendar_grid), today, true, true);
    }

    @Test
    public void aTapOnADayCellOfTheGridOpensTheCalendarApp() {
        View widget = AppStart.updateWidget(CalendarWidgetProvider.class, 29, WidgetTaps.size(250, 250));
        shadowOf(context).clearNextStartedActivities();
        ListWidgetTesting.tapRow(widget, R.id.calendar_grid, ClockWidgetTesting.collectionRows(widget, R.id.calendar_grid),
                today.withDayOfMonth(1).getDayOfWeek().getValue() % 7);

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && opened.hasCategory(Intent.CATEGORY_APP_CALENDAR));
    }

    @Test
    public void weekStripShowsTheSevenDaysAroundToday() {
        AppStart.updateWidget(CalanderVerticleWidget2R.class, 27, WidgetTaps.size(250, 72));

        List<String> expected = new ArrayList<>();
        for (int i = -3; i <= 3; i++) {
            LocalDate day = today.plusDays(i);
            expected.add(day.format(DateTimeFormatter.ofPattern("EEEEE", Locale.US)));
            expected.add(String.valueOf(day.getDayOfMonth()));
        }
        List<String> drawn = ClockWidgetTesting.TEXTS;
        assertEquals(expected, drawn.subList(drawn.size() - expected.size(), drawn.size()));
    }

    @Test
    public void theTwentyFourHourClockShowsTheTimeWithoutAnAmPmMarker() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_24_hour_clock", true).commit();
        ClockWidgetTesting.setLocalTime(21, 5);

        AppStart.updateWidget(AnalogTimeWidget.class, 28, WidgetTaps.size(200, 72));

        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("21:05"));
    }

    /**
     * The grid holds the month's days from the column of its first weekday, in as many weeks as
     * needed (five or six), and marks today only when it is in the shown month.
     */
    private static void assertGrid(List<View> cells, LocalDate month, boolean mondayFirst, boolean marksToday) {
        LocalDate first = month.withDayOfMonth(1);
        int blanks = mondayFirst ? first.getDayOfWeek().getValue() - 1 : first.getDayOfWeek().getValue() % 7;
        int needed = blanks + month.lengthOfMonth();
        assertEquals(needed > 35 ? 42 : 35, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            int day = i - blanks + 1;
            String text = ((TextView) cells.get(i).findViewById(R.id.day_text)).getText().toString();
            boolean inMonth = day >= 1 && day <= month.lengthOfMonth();
            assertEquals("cell " + i, inMonth ? String.valueOf(day) : "", text);
            boolean marked = cells.get(i).findViewById(R.id.day_highlight).getVisibility() == View.VISIBLE;
            assertEquals("highlight of cell " + i, marksToday && inMonth && day == month.getDayOfMonth(), marked);
        }
    }

    private static List<String> rowTexts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(AppStart.texts(row).replace('\n', '|'));
        }
        return texts;
    }

    /**
     * The calendar provider's event instances, as the test fills them; it answers the instances
     * query (content://com.android.calendar/instances/when/BEGIN/END) with the instances that
     * overlap the range.
     */
    public static class CalendarStandIn extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        static void add(long id, String title, java.time.LocalDateTime start, boolean allDay) {
            long begin = allDay ? start.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                    : start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long end = begin + (allDay ? 86_400_000L : 3_600_000L);
            ROWS.add(new Object[]{id, title, begin, end, allDay ? 1 : 0, 0xFF4385FF});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            long begin = Long.parseLong(path.get(2));
            long end = Long.parseLong(path.get(3));
            MatrixCursor cursor = new MatrixCursor(new String[]{"event_id", "title", "begin", "end", "allDay", "displayColor"});
            for (Object[] row : ROWS) {
                if ((Long) row[3] > begin && (Long) row[2] <= end) {
                    cursor.addRow(row);
                }
            }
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
