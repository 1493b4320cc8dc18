package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.chip.ChipGroup;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The colour screen: the icon and shape colours of the coloured widgets. */
@RunWith(RobolectricTestRunner.class)
public class ColorSettingsActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Activity open() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(ColorSettingsActivity.class).setup().get();
        ConfigScreens.idleUntil(() -> grid(screen).getChildCount() > 0);
        return screen;
    }

    private static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.color_palettes_grid);
    }

    @Test
    public void aPaletteSavedIsTheWidgetsIconAndShapeColour() throws Exception {
        Activity screen = open();
        // The "Blue" chip, then its fourth palette: white icon on #0e47a1.
        ((ChipGroup) screen.findViewById(R.id.category_chip_group)).getChildAt(3).performClick();
        ConfigScreens.idleUntil(() -> grid(screen).getChildCount() == 9);
        grid(screen).getChildAt(3).performClick();
        screen.findViewById(R.id.saveColorButton).performClick();

        assertEquals(Color.WHITE, prefs.getInt("widget_icon_color", 0));
        assertEquals(Color.parseColor("#0e47a1"), prefs.getInt("widget_bg_color", 0));
        assertEquals("the category is remembered", 3, prefs.getInt("selected_color_category", -1));
        assertFalse(prefs.getBoolean("black_white_mode", true));
    }

    @Test
    public void blackAndWhiteSavesBlackAsItsColour() throws Exception {
        Activity screen = open();
        ((CompoundButton) screen.findViewById(R.id.blackWhiteSwitch)).setChecked(true);
        screen.findViewById(R.id.saveColorButton).performClick();

        assertTrue(prefs.getBoolean("black_white_mode", false));
        assertEquals(Color.BLACK, prefs.getInt("black_white_mode_color", 0));
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaultColours() throws Exception {
        prefs.edit().putInt("widget_icon_color", Color.RED).putInt("widget_bg_color", Color.BLUE)
                .putBoolean("improve_visibility", true).commit();
        Activity screen = open();
        screen.findViewById(R.id.moreOptionsButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Color.RED, prefs.getInt("widget_icon_color", 0));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.BLACK, prefs.getInt("widget_icon_color", 0));
        assertEquals(Color.parseColor("#f5ca00"), prefs.getInt("widget_bg_color", 0));
        assertFalse(prefs.getBoolean("improve_visibility", true));
        assertFalse(((CompoundButton) screen.findViewById(R.id.improveVisibilitySwitch)).isChecked());
    }
}
