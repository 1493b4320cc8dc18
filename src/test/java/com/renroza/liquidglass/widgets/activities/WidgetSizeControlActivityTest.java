package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.slider.Slider;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.search_res.AiChatOval;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.OvalWidgets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The widget size screen: three heights that every widget reads when it is drawn. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSizeControlActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static Slider slider(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void savingStoresTheHeightsThatBarWidgetsUse() {
        Activity screen = Robolectric.buildActivity(WidgetSizeControlActivity.class).setup().get();
        slider(screen, R.id.heightThresholdSlider).setValue(160);
        slider(screen, R.id.ovalWidgetHeightSlider).setValue(60);
        slider(screen, R.id.responsiveHeightSlider).setValue(80);
        screen.findViewById(R.id.saveButton).performClick();

        assertEquals(160, prefs.getInt("widget_min_height_threshold", -1));
        assertEquals(60, prefs.getInt("pref_oval_max_height", -1));
        assertEquals(80, prefs.getInt("pref_responsive_height_pct", -1));
        // A bar widget given a 120 dp slot is now drawn 60 dp high.
        ConfigScreens.placeWidget(app, AiChatOval.class, 5, 250, 40);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 120);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(5, options);
        assertEquals(60, OvalWidgets.heightDp(app, 5, AiChatOval.class.getName()));
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaults() {
        prefs.edit().putInt("widget_min_height_threshold", 180).putInt("pref_oval_max_height", 50)
                .putInt("pref_responsive_height_pct", 70).commit();
        Activity screen = Robolectric.buildActivity(WidgetSizeControlActivity.class).setup().get();
        assertEquals(50f, slider(screen, R.id.ovalWidgetHeightSlider).getValue(), 0f);

        screen.findViewById(R.id.resetButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("nothing changes before the answer", 50, prefs.getInt("pref_oval_max_height", -1));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(145, prefs.getInt("widget_min_height_threshold", -1));
        assertEquals(72, prefs.getInt("pref_oval_max_height", -1));
        assertEquals(100, prefs.getInt("pref_responsive_height_pct", -1));
        assertEquals(145f, slider(screen, R.id.heightThresholdSlider).getValue(), 0f);
        assertEquals(72f, slider(screen, R.id.ovalWidgetHeightSlider).getValue(), 0f);
        assertEquals(100f, slider(screen, R.id.responsiveHeightSlider).getValue(), 0f);
    }

    @Test
    public void storedHeightsOutsideTheSlidersOpenAtTheNearestEnd() {
        prefs.edit().putInt("widget_min_height_threshold", 250).putInt("pref_oval_max_height", 20).commit();
        Activity screen = Robolectric.buildActivity(WidgetSizeControlActivity.class).setup().get();
        assertEquals(200f, slider(screen, R.id.heightThresholdSlider).getValue(), 0f);
        assertEquals("200", ((TextView) screen.findViewById(R.id.heightValueText)).getText().toString());
        assertEquals(40f, slider(screen, R.id.ovalWidgetHeightSlider).getValue(), 0f);
        assertEquals("40", ((TextView) screen.findViewById(R.id.ovalWidgetHeightValueText)).getText().toString());
    }

    @Test
    public void aValueStoredElsewhereShowsOnReturn() {
        org.robolectric.android.controller.ActivityController<WidgetSizeControlActivity> controller =
                Robolectric.buildActivity(WidgetSizeControlActivity.class).setup();
        controller.pause();
        prefs.edit().putInt("pref_oval_max_height", 90).commit();
        controller.resume();
        assertEquals(90f, slider(controller.get(), R.id.ovalWidgetHeightSlider).getValue(), 0f);
        assertEquals("90", ((TextView) controller.get().findViewById(R.id.ovalWidgetHeightValueText)).getText().toString());
    }
}
