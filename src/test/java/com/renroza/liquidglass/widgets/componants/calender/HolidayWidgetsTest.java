package com.renroza.liquidglass.widgets.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.HolidayIcsHelper;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.stubs.HolidayFeedStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The holiday line of the event pill (EventWidgetlongR): the public holidays come from the holiday
 * feed (its stand-in here) for the device's country, a failed download leaves the widget drawn
 * without them, and the arrows walk through the days' holidays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class, ClockWidgetTesting.RecordingTextBitmapCreatorL.class})
public class HolidayWidgetsTest {

    private final Application context = ApplicationProvider.getApplicationContext();
    private HolidayFeedStandIn feed;
    private TimeZone zone;
    private Locale locale;
    private LocalDate today;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        ClockWidgetTesting.setLocalTime(12, 0);
        today = LocalDate.now(ZoneId.systemDefault());
        feed = HolidayFeedStandIn.start();
        System.setProperty(HolidayFeedStandIn.URL_PROPERTY, feed.url());
        context.getSharedPreferences("holiday_ics_cache", Context.MODE_PRIVATE).edit()
                .putString("country_override", "US").commit();
        LicenseState.onLicensed(context);
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(HolidayFeedStandIn.URL_PROPERTY);
        feed.close();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void todaysHolidayComesFromTheFeedOfTheDevicesCountry() throws Exception {
        feed.addHoliday("en.usa", today, "Founders Remembrance Day", false);

        AppStart.updateWidget(EventWidgetlongR.class, 41, WidgetTaps.size(250, 72));
        awaitFetch();

        assertEquals(List.of("en.usa"), feed.askedCalendarIds());
        List<String> feedToday = feed.holidays("en.usa", today.getYear()).get(today.format(DateTimeFormatter.BASIC_ISO_DATE));
        assertEquals(feedToday, HolidayIcsHelper.getTodayHolidays(context));
        // Drawn first without holidays; the redraw after the download shows the day's first
        // holiday, cut to 16 characters.
        String first = feedToday.get(0);
        String shown = first.length() > 16 ? first.substring(0, 16).trim() + "…" : first;
        List<String> drawn = ClockWidgetTesting.TEXTS;
        assertTrue(drawn.toString(), drawn.indexOf("No Events Today") >= 0 && drawn.indexOf("No Events Today") < drawn.indexOf(shown));
    }

    @Test
    public void aFailedDownloadLeavesTheWidgetWithoutHolidays() throws Exception {
        feed.addHoliday("en.usa", today, "Founders Day", false);
        feed.setUnavailable(true);

        View widget = AppStart.updateWidget(EventWidgetlongR.class, 42, WidgetTaps.size(250, 72));
        awaitFetch();

        assertTrue(HolidayIcsHelper.getTodayHolidays(context).isEmpty());
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("No Events Today"));
        assertFalse(ClockWidgetTesting.TEXTS.contains("Founders Day"));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.event).getVisibility());
    }

    @Test
    public void theArrowsWalkThroughTheDaysHolidaysAndBack() throws Exception {
        feed.addHoliday("en.usa", today, "First", false);
        feed.addHoliday("en.usa", today, "Second", false);
        feed.addHoliday("en.usa", today.plusDays(1), "Third", false);
        AppStart.updateWidget(EventWidgetlongR.class, 43, WidgetTaps.size(250, 72));
        awaitFetch();
        List<String> day0 = HolidayIcsHelper.getTodayHolidays(context);
        List<String> day1 = HolidayIcsHelper.getHolidaysForDate(context, today.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
        assertTrue(day0.size() >= 2);

        // NEXT walks today's holidays, then the first of tomorrow; PREV comes back to today's last.
        View widget = shadowOf(android.appwidget.AppWidgetManager.getInstance(context)).getViewFor(43);
        for (int i = 1; i < day0.size(); i++) {
            assertEquals(day0.get(i), press(widget, R.id.nex));
        }
        assertEquals(day1.get(0), press(widget, R.id.nex));
        assertTrue(ClockWidgetTesting.TEXTS.contains(today.plusDays(1).format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.US))));
        assertEquals(day0.get(day0.size() - 1), press(widget, R.id.pre));
    }

    /** Taps an arrow and returns the holiday line drawn next. */
    private String press(View widget, int arrow) {
        ClockWidgetTesting.TEXTS.clear();
        widget.findViewById(arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drawn in order: time, holiday line, date.
        return ClockWidgetTesting.TEXTS.get(1);
    }

    /** Waits (bounded) for the feed request and the fetch thread, then runs the redraw it posts. */
    private void awaitFetch() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (feed.requests() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("HolidayIcsFetch")) {
                t.join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
