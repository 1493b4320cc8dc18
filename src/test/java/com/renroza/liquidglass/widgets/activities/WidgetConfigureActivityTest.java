package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.apps.OpenAmazon;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalculator;
import com.renroza.liquidglass.widgets.componants.search_res.AiChatOval;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The configure screen that most widgets name: a tap opens it with the widget id; "Update Glass"
 * cuts the widget's place out of the wallpaper, saves the rect under that id, returns RESULT_OK
 * with the id and updates the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureActivityTest {

    private static final int ID = 42;
    private Application app;
    private ComponentName provider;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
        // The launch record is static, as on a device; each test starts with no earlier tap.
        WidgetConfigureActivity.lastLaunchMillis = 0;
        WidgetConfigureActivity.lastWidgetId = -1;
        WidgetConfigureActivity.refreshPending = false;
        WidgetConfigureActivity.activeActivityRef = null;
        // A 4x2 widget (min size in px at density 1).
        provider = ConfigScreens.placeWidget(app, OpenAmazon.class, ID, 250, 110);
    }

    private Intent tap(int id) {
        Intent intent = new Intent(app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        intent.setSourceBounds(new Rect(20, 100, 300, 300));
        return intent;
    }

    private static SharedPreferences rects(Application app) {
        return app.getSharedPreferences("com.renroza.glass.widgets.WidgetPrefs", 0);
    }

    @Test
    public void updateGlassSavesTheRectUnderTheIdAndReturnsOk() throws Exception {
        // As the launcher opens the configure activity its provider names.
        Intent configure = tap(ID).setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the dialog shows once the double-tap window has passed", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConfigScreens.idleUntilFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // No size options: 250x180 dp, centred on the tapped bounds (centre 160,200).
        SharedPreferences prefs = rects(app);
        assertEquals(35, prefs.getInt("widget_x_" + ID, -1));
        assertEquals(110, prefs.getInt("widget_y_" + ID, -1));
        assertEquals(250f, prefs.getFloat("widget_w_" + ID, -1f), 0f);
        assertEquals(180f, prefs.getFloat("widget_h_" + ID, -1f), 0f);
        assertTrue("the wallpaper under the widget is kept", WallpaperBlurHelper.hasCleanBitmap(app, ID));
        assertFalse("the widget is updated", ConfigScreens.updatesFor(app, provider, ID).isEmpty());
    }

    @Test
    public void theSavedHeightOfABarWidgetIsCappedAtItsDrawnHeight() throws Exception {
        ConfigScreens.placeWidget(app, AiChatOval.class, 8, 250, 40);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 120);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(8, options);
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, tap(8)).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConfigScreens.idleUntilFinishing(activity);

        // A 120 dp slot, but bars are drawn at most 72 dp high (the size screen's default).
        assertEquals(72f, rects(app).getFloat("widget_h_8", -1f), 0f);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRepeatedLauncherMeasurementJustOverTheDrawnHeightRefreshesTheWidgetOnce() {
        ComponentName bar = ConfigScreens.placeWidget(app, AiChatOval.class, 8, 250, 40);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 120);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(8, options);
        int before = ConfigScreens.updatesFor(app, bar, 8).size();

        // 76 px measured for a bar drawn 72 dp high (density 1): kept as measured, saved as 72.
        WidgetConfigureActivity.applyMeasuredRect(app, 8, new Rect(10, 20, 260, 96));
        WidgetConfigureActivity.applyMeasuredRect(app, 8, new Rect(10, 20, 260, 96));
        assertEquals(72f, rects(app).getFloat("widget_h_8", -1f), 0f);
        assertEquals(before + 1, ConfigScreens.updatesFor(app, bar, 8).size());
    }

    @Test
    public void theGlassCornerFollowsTheWidgetsCellSpan() {
        ConfigScreens.placeWidget(app, OpenCalculator.class, 1, 40, 40);
        ConfigScreens.placeWidget(app, AiChatOval.class, 2, 250, 40);
        assertEquals("1x1: the corner set on the glass screen", 16f, WidgetConfigureActivity.getRadiusForWidget(1, app), 0f);
        assertEquals("4x1: a pill", 43f, WidgetConfigureActivity.getRadiusForWidget(2, app), 0f);
        assertEquals("4x2", 23f, WidgetConfigureActivity.getRadiusForWidget(ID, app), 0f);
        BlurConfig.setCornerRadius1x1(app, 30f);
        assertEquals("the 1x1 corner stays within 14..23", 23f, WidgetConfigureActivity.getRadiusForWidget(1, app), 0f);
    }

    @Test
    public void launchWithoutAWidgetIdIsCancelled() {
        Activity configure = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(app, WidgetConfigureActivity.class)).setup().get();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());

        Activity glass = Robolectric.buildActivity(GlassConfigActivity.class,
                new Intent(app, GlassConfigActivity.class)).setup().get();
        assertTrue(glass.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(glass).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void glassConfigHandsTheIdAndBoundsOnAndKeepsTheWidget() {
        Intent intent = new Intent(app, GlassConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        intent.setSourceBounds(new Rect(1, 2, 3, 4));
        Activity glass = Robolectric.buildActivity(GlassConfigActivity.class, intent).setup().get();

        assertTrue(glass.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(glass).getResultCode());
        assertEquals(ID, shadowOf(glass).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ID, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(new Rect(1, 2, 3, 4), next.getSourceBounds());
    }

    @Test
    public void aSecondTapWithinHalfASecondRefreshesTheGlassWithoutTheDialog() throws Exception {
        ActivityController<WidgetConfigureActivity> controller =
                Robolectric.buildActivity(WidgetConfigureActivity.class, tap(ID)).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The launcher's second tap reaches the single-top screen as a new intent.
        controller.newIntent(tap(ID));
        ConfigScreens.idleUntilFinishing(controller.get());

        assertNull("no dialog on a double tap", ShadowDialog.getLatestDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(250f, rects(app).getFloat("widget_w_" + ID, -1f), 0f);
    }

    @Test
    public void theDialogsOtherButtonRunsTheWidgetsTapAction() throws Exception {
        Intent open = new Intent(Intent.ACTION_DIAL);
        Intent intent = tap(ID).putExtra("single_tap_action", open).putExtra("action_label", "Open Phone");
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Button other = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Open Phone", other.getText().toString());
        other.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("the glass is not captured", -1, rects(app).getInt("widget_x_" + ID, -1));
    }

    @Test
    public void withDirectTapsOnTheTapActionRunsWithoutTheDialog() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_direct_single_tap_action", true).commit();
        Intent intent = tap(ID).putExtra("single_tap_action", new Intent(Intent.ACTION_DIAL));
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        assertFalse("it waits out the double-tap window first", activity.isFinishing());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }
}
