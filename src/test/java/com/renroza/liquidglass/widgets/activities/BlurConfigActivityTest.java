package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.slider.Slider;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalculator;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The glass settings screen: what it saves is the glass every widget draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurConfigActivityTest {

    private Application app;
    private final List<ActivityController<BlurConfigActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
    }

    private Activity open() {
        ActivityController<BlurConfigActivity> controller = Robolectric.buildActivity(BlurConfigActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The glass views keep drawing frames: the screens are closed so none outlives its test. */
    @After
    public void tearDown() {
        for (ActivityController<BlurConfigActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Activity screen, int slider, float value) {
        ((Slider) screen.findViewById(slider)).setValue(value);
    }

    private static void save(Activity screen) {
        screen.findViewById(R.id.glass_save).performClick();
    }

    @Test
    public void savedSlidersAreTheGlassWidgetsReadBack() {
        Activity screen = open();
        set(screen, R.id.slider_corner_1x1, 20);
        set(screen, R.id.slider_refraction_height, 30);
        set(screen, R.id.slider_refraction_offset, 90);
        set(screen, R.id.slider_blur_radius, 10);
        set(screen, R.id.slider_dispersion, 0.8f);
        set(screen, R.id.slider_tint_hue, 200);
        set(screen, R.id.slider_tint_alpha, 40);
        save(screen);

        assertTrue(screen.isFinishing());
        BlurConfig saved = BlurConfig.load(app);
        assertEquals(20f, saved.cornerRadius1x1, 0f);
        assertEquals(30f, saved.refractionHeight, 0f);
        assertEquals(90f, saved.refractionOffset, 0f);
        assertEquals(10f, saved.blurRadius, 0f);
        assertEquals(0.8f, saved.dispersion, 1e-6f);
        assertEquals(200f, saved.tintHue, 0f);
        assertEquals(40, saved.tintAlpha);
        assertEquals("a blur of 10 is drawn with radius 5", 5, saved.getWidgetBlurRadius());
        // A 1x1 widget takes the saved corner.
        ConfigScreens.placeWidget(app, OpenCalculator.class, 3, 40, 40);
        assertEquals(20f, WidgetConfigureActivity.getRadiusForWidget(3, app), 0f);
        assertEquals("the screen opens on what was saved", 30f,
                ((Slider) open().findViewById(R.id.slider_refraction_height)).getValue(), 0f);
    }

    @Test
    public void resetPutsTheControlsBackToTheDefaults() {
        Activity screen = open();
        set(screen, R.id.slider_corner_1x1, 22);
        set(screen, R.id.slider_refraction_height, 40);
        set(screen, R.id.slider_blur_radius, 30);
        set(screen, R.id.slider_tint_alpha, 70);
        set(screen, R.id.slider_edge_alpha, 10);
        screen.findViewById(R.id.btn_reset).performClick();
        assertFalse("reset alone does not close", screen.isFinishing());
        save(screen);

        BlurConfig saved = BlurConfig.load(app);
        assertEquals(16f, saved.cornerRadius1x1, 0f);
        assertEquals(20f, saved.refractionHeight, 0f);
        assertEquals(70f, saved.refractionOffset, 0f);
        assertEquals(0.01f, saved.blurRadius, 1e-6f);
        assertEquals(0.5f, saved.dispersion, 1e-6f);
        assertEquals(0, saved.tintAlpha);
        assertEquals(0, saved.darkLightMode);
        assertEquals(55, BlurConfig.getEdgeAlpha(app));
        assertEquals(1.25f, BlurConfig.getEdgeWidthDp(app), 0f);
    }

    @Test
    public void darkModeAtFullIntensityDoublesTheDarkOverlay() {
        Activity screen = open();
        screen.findViewById(R.id.btn_dark_light_dark).performClick();
        set(screen, R.id.slider_dark_light_intensity, 100);
        save(screen);

        BlurConfig saved = BlurConfig.load(app);
        assertEquals(1, saved.darkLightMode);
        assertEquals(Color.argb(180, 0, 0, 0), saved.getDarkLightColor());
    }

    @Test
    public void ownIconColourSavesTheChosenHueAsTheIconTint() {
        Activity screen = open();
        ((LiquidGlassSwitch) screen.findViewById(R.id.switch_icon_own_color)).setChecked(true);
        set(screen, R.id.slider_icon_tint_hue, 120);
        set(screen, R.id.slider_icon_tint_alpha, 40);
        save(screen);

        assertTrue(BlurConfig.isIconOwnColor(app));
        BlurConfig saved = BlurConfig.load(app);
        assertEquals(Color.GREEN, saved.iconTintRgb);
        assertEquals("40% of 255", Color.argb(102, 0, 255, 0), saved.getIconTintColor());
    }

    @Test
    public void closingWithoutSavingKeepsTheStoredGlass() {
        BlurConfig before = BlurConfig.load(app);
        Activity screen = open();
        set(screen, R.id.slider_refraction_height, 44);
        screen.findViewById(R.id.close_wrapper).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(before.refractionHeight, BlurConfig.load(app).refractionHeight, 0f);
    }
}
