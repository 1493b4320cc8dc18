package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDownResp;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The event countdown widgets and their setup screens: the date and title saved there, the days
 * left the widget shows, and the title the screen insists on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class})
public class EventWidgetsTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        // Midday, so that the date holds through the test.
        ClockWidgetTesting.setLocalTime(12, 0);
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        ListWidgetTesting.forgetProcessState(EventWidget2.class, EventWidget2R.class);
    }

    /** Opens the screen's date picker from its date field, types the date and confirms it. */
    private static void pickDate(FragmentActivity screen, EditText dateField, Calendar date) {
        dateField.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) screen.getSupportFragmentManager()
                .findFragmentByTag("MATERIAL_DATE_PICKER");
        android.app.Dialog dialog = picker.requireDialog();
        dialog.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.textfield.TextInputLayout input =
                dialog.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        input.getEditText().setText(format.format(date.getTime()));
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar daysAhead(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return date;
    }

    private static String shownDate(Calendar date) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date.getTime());
    }

    @Test
    public void theConfigScreenSavesTheEventAndTheWidgetShowsTheDaysLeft() {
        int id = 101;
        AppStart.updateWidget(EventWidget2.class, id, WidgetTaps.size(250, 250));
        WidgetConfigActivityEventCountDown screen = Robolectric.buildActivity(WidgetConfigActivityEventCountDown.class,
                new Intent(app, WidgetConfigActivityEventCountDown.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        screen.titleEditText.setText("Trip to Lisbon");
        Calendar date = daysAhead(10);
        pickDate(screen, screen.dateEditText, date);
        ClockWidgetTesting.TEXTS.clear();
        screen.saveButton.performClick();

        assertEquals(List.of("10", " days left", "Trip to Lisbon", shownDate(date)), ClockWidgetTesting.TEXTS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOtherSetupScreenKeepsItsEventUnderItsOwnKeysForItsWidget() {
        int id = 102;
        // A plain countdown's event for the same id must not show on the other widget.
        app.getSharedPreferences("CountdownWidgetPrefs", 0).edit().putString("widget_title_" + id, "Dentist").commit();
        AppStart.updateWidget(EventWidget2R.class, id, WidgetTaps.size(250, 250));
        Intent open = new Intent(app, WidgetConfigActivityEventCountDownResp.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigActivityEventCountDownResp screen = Robolectric.buildActivity(WidgetConfigActivityEventCountDownResp.class, open).setup().get();
        screen.titleEditText.setText("Concert");
        Calendar date = daysAhead(3);
        pickDate(screen, screen.dateEditText, date);
        ClockWidgetTesting.TEXTS.clear();
        screen.saveButton.performClick();
        assertEquals(List.of("3", " days left", "Concert", shownDate(date)), ClockWidgetTesting.TEXTS);

        WidgetConfigActivityEventCountDownResp again = Robolectric.buildActivity(WidgetConfigActivityEventCountDownResp.class, open).setup().get();
        assertEquals("Concert", again.titleEditText.getText().toString());
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date.getTime()), again.dateEditText.getText().toString());
    }

    @Test
    public void anEventWithoutATitleOrDateIsNotSaved() {
        int id = 103;
        AppStart.updateWidget(EventWidget2.class, id, WidgetTaps.size(250, 250));
        WidgetConfigActivityEventCountDown screen = Robolectric.buildActivity(WidgetConfigActivityEventCountDown.class,
                new Intent(app, WidgetConfigActivityEventCountDown.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        pickDate(screen, screen.dateEditText, daysAhead(4));
        screen.saveButton.performClick();
        assertEquals("Please enter a title", screen.titleEditText.getError().toString());

        screen.titleEditText.setText("Exam");
        screen.dateEditText.setText("");
        screen.saveButton.performClick();
        assertEquals("Please select a date", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("CountdownWidgetPrefs", 0).contains("widget_date_" + id));
        assertFalse(screen.isFinishing());
    }

    /** The days the widget shows for a stored event (a date's last millisecond, as the screens keep it). */
    private String daysShown(int id, LocalDate date, boolean yearly, boolean monthly) {
        long end = date.atTime(23, 59, 59, 999_000_000).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        app.getSharedPreferences("CountdownWidgetPrefs", 0).edit().putLong("widget_date_" + id, end)
                .putBoolean("widget_recur_yearly_" + id, yearly).putBoolean("widget_recur_monthly_" + id, monthly).commit();
        ClockWidgetTesting.TEXTS.clear();
        AppStart.updateWidget(EventWidget2.class, id, WidgetTaps.size(250, 250));
        return ClockWidgetTesting.TEXTS.get(0);
    }

    @Test
    public void recurringEventsCountToTheirNextDayAndAPassedEventToZero() {
        LocalDate today = LocalDate.now();
        // Yearly: a birthday five days ago counts to next year's; one today shows 0.
        LocalDate birthday = today.minusDays(5).minusYears(6);
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, today.minusDays(5).plusYears(1))),
                daysShown(104, birthday, true, false));
        assertEquals("0", daysShown(104, today.minusYears(6), true, false));
        // Monthly: the day of the month comes round again next month.
        LocalDate rent = today.minusMonths(3).withDayOfMonth(1);
        LocalDate nextFirst = today.withDayOfMonth(1).plusMonths(1);
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, today.getDayOfMonth() == 1 ? today : nextFirst)),
                daysShown(105, rent, false, true));
        // A one-off event that has passed shows 0.
        assertEquals("0", daysShown(106, today.minusDays(3), false, false));
    }
}
