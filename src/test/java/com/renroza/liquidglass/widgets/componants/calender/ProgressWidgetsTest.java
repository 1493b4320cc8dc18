package com.renroza.liquidglass.widgets.componants.calender;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetProvider;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;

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

/** The day, month and year progress widgets and the day and hour counts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class,
        ClockWidgetTesting.RecordingTextBitmapWithOutPadding.class})
public class ProgressWidgetsTest {

    private final Application context = ApplicationProvider.getApplicationContext();
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        LicenseState.onLicensed(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void progressAndCountWidgetsShowTheNumbersOfTheDate() {
        ClockWidgetTesting.setLocalTime(14, 20);
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        int monthLeft = today.lengthOfMonth() - today.getDayOfMonth();
        int yearLeft = today.lengthOfYear() - today.getDayOfYear();

        // 860 of the day's 1440 minutes have passed at 14:20 (59.7%, cut to a whole percent); the
        // counts to midnight take the minutes left in the hour.
        assertShows(DayProgressWidget.class, "59%", "9H 40M LEFT",
                today.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)));
        assertShows(HoursCountWidget.class, "9H 40M");
        // The month's share is cut to a whole percent, the year's rounded.
        assertShows(MonthProgressWidget.class, (int) ((float) today.getDayOfMonth() / today.lengthOfMonth() * 100f) + "%",
                today.format(DateTimeFormatter.ofPattern("MMMM", Locale.US)),
                monthLeft == 0 ? "LAST DAY" : monthLeft == 1 ? "1 DAY" : monthLeft + " DAYS REMAINING");
        assertShows(YearProgress.class, Math.round((float) today.getDayOfYear() / today.lengthOfYear() * 100f) + "%",
                "Year " + today.getYear(),
                yearLeft == 0 ? "Last day" : yearLeft == 1 ? "1 day" : yearLeft + " days Remaining");
        assertShows(MonthDaysCountWidget.class, String.valueOf(monthLeft), "days remaining", "MONTH");
        assertShows(YearsDaysCountR.class, yearLeft + "D", "remaining", "YEAR");
    }

    private void assertShows(Class<? extends AppWidgetProvider> provider, String... texts) {
        ClockWidgetTesting.TEXTS.clear();
        AppStart.updateWidget(provider, 30, WidgetTaps.size(200, 200));
        List<String> drawn = ClockWidgetTesting.TEXTS;
        for (String text : texts) {
            assertTrue(provider.getSimpleName() + " shows " + text + " in " + drawn, drawn.contains(text));
        }
    }
}
