package com.renroza.liquidglass.widgets.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL4;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.stubs.WeatherServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.WeatherWidgetProvider3;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The weather widgets against the local weather service stand-in: current weather for the saved
 * location, the forecast days, the location a moon widget asks for, the last good reading when the
 * service fails and the error state without one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetsTest {

    private Application app;
    private WeatherServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        server = WeatherServerStandIn.start();
        System.setProperty(WeatherProxy.BASE_URL_PROPERTY, server.url());
        // A launcher replaces the whole widget on each full update.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
    }

    @After
    public void tearDown() {
        System.clearProperty(WeatherProxy.BASE_URL_PROPERTY);
        server.close();
    }

    /** Places the widget (a provider the launcher knows) for London and sends it the update. */
    private View place(Class<? extends AppWidgetProvider> provider, int id) {
        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + id, "London").commit();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return AppStart.updateWidget(provider, id, WidgetTaps.size(200, 200));
    }

    private View view(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** The weather payload the app stored as its last good reading. */
    private JSONObject lastGood() throws Exception {
        Object entry = app.getSharedPreferences("weathercon_last_good_v1", 0).getAll().values().iterator().next();
        return new JSONObject((String) entry).getJSONObject("data");
    }

    private static Bitmap image(View root, int id) {
        Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private boolean shows(View root, int id, String text, float size, int font, int color) {
        Bitmap shown = image(root, id);
        return shown != null && shown.sameAs(TextBitmapCreator.createTextBitmap(app, text, size, font, color, false));
    }

    @Test
    public void showsTemperatureConditionAndCityOfTheSavedLocation() throws Exception {
        place(WeatherWidgetProvider.class, 61);
        AppStart.await(() -> view(61).findViewById(R.id.city_name).getContentDescription() != null);

        assertTrue(server.requests() > 0);
        JSONObject current = lastGood().getJSONObject("current");
        assertEquals("London", lastGood().getJSONObject("location").getString("name"));
        // On a 200 dp widget: temperature at 30, condition at 13. The licence check at start may
        // redraw the widget once more, so the reading may still be on its way.
        String temperature = Math.round(current.getDouble("temp_c")) + "°";
        AppStart.await(() -> shows(view(61), R.id.temperature, temperature, 30f, 64, 17));
        View view = view(61);
        assertEquals("Weather location: London", view.findViewById(R.id.city_name).getContentDescription());
        String condition = WeatherWidgetProvider.shortConditionLabel(app, current.getJSONObject("condition").getString("text"));
        assertTrue(condition, shows(view, R.id.condition, condition, 13f, 64, 18));
        assertNotNull(((ImageView) view.findViewById(R.id.weather_icon)).getDrawable());
    }

    @Test
    public void fahrenheitSettingConvertsTheTemperature() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_temp_fahrenheit", true).commit();
        place(WeatherWidgetProvider.class, 62);
        AppStart.await(() -> view(62).findViewById(R.id.city_name).getContentDescription() != null);

        double celsius = lastGood().getJSONObject("current").getDouble("temp_c");
        AppStart.await(() -> shows(view(62), R.id.temperature, Math.round(celsius * 9 / 5 + 32) + "°", 30f, 64, 17));
    }

    @Test
    public void forecastWidgetShowsTheDaysTheServiceReturns() throws Exception {
        place(ThreeDayWeatherWidget.class, 63);
        AppStart.await(() -> ((ImageView) view(63).findViewById(R.id.weather_icon_2)).getDrawable() != null);

        JSONArray days = lastGood().getJSONObject("forecast").getJSONArray("forecastday");
        // Asked for five days; the first three fill the day slots.
        assertEquals(5, days.length());
        int[] dayIds = {R.id.day_0, R.id.day_1, R.id.day_2};
        int[] rangeIds = {R.id.temp_range_0, R.id.temp_range_1, R.id.temp_range_2};
        // 200 dp is taller than 167 dp: the widget is 178 dp and its text 178 * 0.075.
        float size = 178 * 0.075f;
        View view = view(63);
        for (int i = 0; i < 3; i++) {
            JSONObject day = days.getJSONObject(i);
            String name = LocalDate.parse(day.getString("date")).format(DateTimeFormatter.ofPattern("EEE", Locale.getDefault()));
            String range = Math.round(day.getJSONObject("day").getDouble("mintemp_c")) + "°/"
                    + Math.round(day.getJSONObject("day").getDouble("maxtemp_c")) + "°";
            assertTrue(name, shows(view, dayIds[i], name, size, 0x40, 18));
            assertTrue(range, shows(view, rangeIds[i], range, size, 0x40, 17));
        }
    }

    @Test
    public void forecastWidgetShowsTheFourthDayInTheLastSlot() throws Exception {
        place(ThreeDayWeatherWidget.class, 69);
        AppStart.await(() -> ((ImageView) view(69).findViewById(R.id.weather_icon_2)).getDrawable() != null);

        // Asked for five days; the fourth fills the last slot.
        JSONObject day = lastGood().getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(3).getJSONObject("day");
        String range = Math.round(day.getDouble("mintemp_c")) + "°/" + Math.round(day.getDouble("maxtemp_c")) + "°";
        assertTrue(range, shows(view(69), R.id.temp_range_3, range, 178 * 0.075f, 0x40, 17));
    }

    @Test
    public void feelsLikeIsRoundedFromTheReportedValue() throws Exception {
        place(WeatherWidgetProvider2.class, 70);
        AppStart.await(() -> !app.getSharedPreferences("weathercon_last_good_v1", 0).getAll().isEmpty());
        JSONObject data = lastGood();
        data.getJSONObject("current").put("feelslike_c", 3.7);

        WeatherWidgetProvider2.applyWeatherData(app, AppWidgetManager.getInstance(app), 70, data, WidgetTaps.size(200, 200));
        // On a 200 dp widget the condition line is 200 * 0.06 high.
        String label = WeatherWidgetProvider2.toConditionLabel(app, data.getJSONObject("current").getJSONObject("condition").getString("text"));
        assertTrue(image(view(70), R.id.condition).sameAs(
                TextBitmapCreatorL.createTextBitmap(app, label + ", Feels like 4°", 200 * 0.06f, 64, 18, false, 0.03f)));
    }

    @Test
    public void fogShowsTheMistIconBesideItsLabel() throws Exception {
        place(WeatherWidgetProvider3.class, 72);
        AppStart.await(() -> !app.getSharedPreferences("weathercon_last_good_v1", 0).getAll().isEmpty());
        JSONObject data = lastGood();
        data.getJSONObject("current").put("is_day", 1).getJSONObject("condition").put("text", "Fog");

        WeatherWidgetProvider3.applyWeatherData(app, AppWidgetManager.getInstance(app), 72, data, WidgetTaps.size(200, 200));
        assertEquals(R.drawable.mist_only_day, shadowOf(((ImageView) view(72).findViewById(R.id.weathericon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void conditionLabelsNameTheReportedWeather() {
        assertEquals("Light Rain", WeatherSimpleProvider.conditionLabel(app, "Patchy light drizzle"));
        assertEquals("Partly cloudy", WeatherBigL4.mapConditionLabel(app, "Partly cloudy"));
    }

    @Test
    public void loadingStateTakesTheOvalHeightSetting() {
        place(WeatherLongR.class, 71);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_oval_max_height", 50).commit();

        // The loading state shows until the looper hands over the answer.
        WeatherLongR.updateWidget(app, AppWidgetManager.getInstance(app), 71, WidgetTaps.size(200, 200));
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density),
                view(71).findViewById(R.id.widget_container).getLayoutParams().height);
    }

    @Test
    public void failedRequestShowsTheLastGoodReading() throws Exception {
        place(WeatherWidgetProvider.class, 64);
        AppStart.await(() -> view(64).findViewById(R.id.city_name).getContentDescription() != null);
        String temperature = Math.round(lastGood().getJSONObject("current").getDouble("temp_c")) + "°";

        // A second widget for the same place, placed while the service fails, gets the stored
        // reading.
        server.setUnavailable(true);
        int before = server.requests();
        place(WeatherWidgetProvider.class, 68);
        AppStart.await(() -> shows(view(68), R.id.temperature, temperature, 30f, 64, 17));

        assertTrue(server.requests() > before);
        assertEquals("Weather location: London", view(68).findViewById(R.id.city_name).getContentDescription());
    }

    @Test
    public void failedRequestWithoutAReadingShowsTheRetryState() throws Exception {
        server.setUnavailable(true);
        place(WeatherBigL4.class, 65);
        // The retry text is 9% of the widget's side, 178 dp on a 200 dp cell.
        AppStart.await(() -> image(view(65), R.id.condition_temp) != null && image(view(65), R.id.condition_temp).sameAs(
                TextBitmapWithOutPadding.createTextBitmap(app, "Tap To Retry", 178 * 0.09f, 64, Gravity.CENTER, true)));

        assertTrue(server.requests() > 0);
        assertTrue(app.getSharedPreferences("weathercon_last_good_v1", 0).getAll().isEmpty());
    }

    @Test
    public void moonWidgetAsksForTheLocationTheConfigScreenSaved() throws Exception {
        place(MoonriseOvalR.class, 67);
        // The oval is at most 72 dp high: "loading" is drawn at 0.26 of it, the time at 0.28.
        AppStart.await(() -> image(view(67), R.id.moon_time1) != null
                && !shows(view(67), R.id.moon_time1, "loading", 0.26f * 72, 64, 17));

        JSONObject data = lastGood();
        assertEquals("London", data.getJSONObject("location").getString("name"));
        String rise = data.getJSONObject("astronomy").getJSONObject("astro").getString("moonrise");
        String shown = rise.matches("\\d\\d:\\d\\d [AP]M")
                ? LocalTime.parse(rise, DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))
                        .format(DateTimeFormatter.ofPattern("h:mm", Locale.ENGLISH))
                : "--";
        assertTrue(shown, shows(view(67), R.id.moon_time1, shown, 0.28f * 72, 64, 17));
    }

    @Test
    public void withoutLicenceNoWeatherIsFetched() throws Exception {
        LicenseState.onDenied(app);
        LicenseState.onDenied(app);
        View view = place(WeatherWidgetProvider.class, 66);

        assertNotNull(view.findViewById(R.id.unlicensedLayout));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requests());
        assertNull(view(66).findViewById(R.id.city_name));
    }
}
