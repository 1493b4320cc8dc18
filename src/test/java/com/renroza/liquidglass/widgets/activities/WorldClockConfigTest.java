package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidgetR;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.stubs.WeatherServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The world clock's config screen (WorldClockConfigActivityR): it finds cities through the
 * weather service's search (its stand-in here), saves the chosen city for its widget id, and the
 * widget then shows that city's time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class, ClockWidgetTesting.ExplicitBroadcasts.class})
public class WorldClockConfigTest {

    private final Application context = ApplicationProvider.getApplicationContext();
    private WeatherServerStandIn weather;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        weather = WeatherServerStandIn.start();
        System.setProperty(WeatherServerStandIn.URL_PROPERTY, weather.url());
        LicenseState.onLicensed(context);
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(WeatherServerStandIn.URL_PROPERTY);
        weather.close();
        Locale.setDefault(locale);
    }

    @Test
    public void theScreenFindsACitySavesItForItsWidgetAndTheWidgetShowsItsTime() {
        WorldClockConfigActivityR screen = open(61);

        screen.location1EditText.setText("Tok");
        await(() -> !screen.suggestions1.isEmpty());
        assertEquals("Tokyo, Tokyo, Japan", screen.suggestions1.get(0));
        screen.suggestions1ListView.performItemClick(null, 0, 0);
        assertEquals("Tokyo, Tokyo, Japan", screen.location1EditText.getText().toString());
        SimpleDateFormat tokyo = new SimpleDateFormat("hh:mm", Locale.US);
        tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String before = tokyo.format(new Date());
        ClockWidgetTesting.TEXTS.clear();
        screen.saveButton.performClick();
        await(screen::isFinishing);
        String after = tokyo.format(new Date());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(61, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("Tokyo", prefs.getString("world_clock_location1_name_r_61", null));
        assertEquals("Asia/Tokyo", prefs.getString("world_clock_location1_timezone_r_61", null));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("TOK"));
        // Tokyo's time, read before and after the save in case a minute turned meanwhile.
        assertTrue(ClockWidgetTesting.TEXTS.toString(),
                ClockWidgetTesting.TEXTS.contains(before) || ClockWidgetTesting.TEXTS.contains(after));
    }

    @Test
    public void theFirstWorldClockScreenReportsItsWidgetConfiguredAfterSaving() {
        AppStart.updateWidget(WorldClockWidget.class, 66, WidgetTaps.size(250, 250));
        WorldClockConfigActivity screen = Robolectric.buildActivity(WorldClockConfigActivity.class,
                new Intent(context, WorldClockConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 66))
                .setup().get();
        screen.location1Edit.setText("Cairo, Al Qahirah, Egypt");
        ClockWidgetTesting.TEXTS.clear();
        screen.saveButton.performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(66, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Africa/Cairo", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("world_clock_location1_timezone_66", null));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("CAI"));
    }

    @Test
    public void twoChangedCitiesAreLookedUpInTurnAndBothSaved() {
        WorldClockConfigActivityR screen = open(62);
        screen.location1EditText.setText("Paris, Ile-de-France, France");
        screen.location2EditText.setText("Sydney, New South Wales, Australia");
        screen.saveButton.performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("Europe/Paris", prefs.getString("world_clock_location1_timezone_r_62", null));
        assertEquals("Australia/Sydney", prefs.getString("world_clock_location2_timezone_r_62", null));
        assertEquals("Sydney", prefs.getString("world_clock_location2_name_r_62", null));
        assertEquals(null, prefs.getString("world_clock_location1_name_r_61", null));
    }

    @Test
    public void unchangedCitiesSaveAtOnceWithoutALookup() {
        WorldClockConfigActivityR screen = open(63);
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, weather.requests());
    }

    @Test
    public void anUnknownCityIsReportedAndNothingIsSaved() {
        WorldClockConfigActivityR screen = open(64);
        screen.location1EditText.setText("Atlantis");
        screen.saveButton.performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error fetching location 1"));
        assertEquals(View.GONE, screen.progressBar1.getVisibility());
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("world_clock_location1_name_r_64"));
    }

    @Test
    public void anEmptyCityStopsTheSaveAndAMissingWidgetIdClosesTheScreen() {
        WorldClockConfigActivityR screen = open(65);
        screen.location2EditText.setText("  ");
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select both locations", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, weather.requests());

        WorldClockConfigActivityR withoutId = Robolectric.buildActivity(WorldClockConfigActivityR.class,
                new Intent(context, WorldClockConfigActivityR.class)).setup().get();
        assertTrue(withoutId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withoutId).getResultCode());
    }

    /** Places the widget, as the launcher does before it opens the config screen, and opens it. */
    private WorldClockConfigActivityR open(int widgetId) {
        AppStart.updateWidget(WorldClockWidgetR.class, widgetId, WidgetTaps.size(250, 250));
        return Robolectric.buildActivity(WorldClockConfigActivityR.class,
                new Intent(context, WorldClockConfigActivityR.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
    }

    /** Runs the main looper (Volley delivers there) until the condition holds, within ten seconds. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
