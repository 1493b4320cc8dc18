package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.stubs.WeatherServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The weather widget's configuration screen against the local weather service stand-in: a city
 * is searched, picked, verified, saved for the widget id and the widget is updated.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherConfigActivityTest {

    private static final int ID = 71;

    private Application app;
    private WeatherServerStandIn server;
    private WeatherConfigActivity activity;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        WidgetTaps.quietProviders();
        server = WeatherServerStandIn.start();
        System.setProperty(WeatherProxy.BASE_URL_PROPERTY, server.url());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WeatherWidgetProvider.class);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).bindAppWidgetId(ID, info.provider);
        activity = Robolectric.buildActivity(WeatherConfigActivity.class, new Intent(app, WeatherConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(WeatherProxy.BASE_URL_PROPERTY);
        server.close();
    }

    /** Types the text and lets the 400 ms search delay pass. */
    private void type(String text) {
        activity.locationEditText.setText(text);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.weather_service_status)).getText().toString();
    }

    @Test
    public void pickedCityIsSavedForTheWidgetWhichIsUpdated() throws Exception {
        type("Lond");
        AppStart.await(() -> activity.suggestionsListView.getAdapter().getCount() > 0);
        WeatherLocationChoice picked = WeatherLocationInput.getChoices(activity.locationInput).get(0);
        assertTrue(picked.label, picked.label.startsWith("London"));

        shadowOf(activity.suggestionsListView).performItemClick(0);
        activity.saveButton.performClick();
        AppStart.await(activity::isFinishing);

        SharedPreferences prefs = app.getSharedPreferences("WeatherWidgetPrefs", 0);
        assertEquals(picked.query, prefs.getString("location" + ID, null));
        assertTrue(prefs.getString("location_label" + ID, "").startsWith("London"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        boolean updated = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            updated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && new ComponentName(app, WeatherWidgetProvider.class).equals(sent.getComponent())
                    && sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0] == ID;
        }
        assertTrue(updated);
    }

    @Test
    public void unknownPlaceIsRefusedAndNothingIsSaved() throws Exception {
        type("Atlantis");
        AppStart.await(() -> status().equals(app.getString(R.string.weather_location_not_found)));
        assertEquals(0, activity.suggestionsListView.getAdapter().getCount());

        activity.saveButton.performClick();
        AppStart.await(() -> status().equals("Location not found. Choose a city from the suggestions."));

        assertFalse(activity.isFinishing());
        assertTrue(activity.saveButton.isEnabled());
        assertFalse(app.getSharedPreferences("WeatherWidgetPrefs", 0).contains("location" + ID));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
