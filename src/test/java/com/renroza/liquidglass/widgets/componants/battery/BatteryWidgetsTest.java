package com.renroza.liquidglass.widgets.componants.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsage2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBar2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBarR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgressR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWithClockRV;
import com.renroza.liquidglass.widgets.componants.betttery_res.ClockWithR;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone battery widgets: level and charging state from the system, redraw on
 * ACTION_BATTERY_CHANGED, the level buckets, the sizing rule, the tap and the licence gate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryWidgetsTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
    }

    /** The battery as the system reports it: the capacity property and the sticky broadcast. */
    private void battery(int level, int plugged) {
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** True when the image view shows the text as TextBitmapCreator draws it with these settings. */
    private boolean showsText(View root, int id, String text, float size, int font, int color) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
        return shown.sameAs(TextBitmapCreator.createTextBitmap(app, text, size, font, color, true));
    }

    @Test
    public void infoBarShowsLevelAndChargingAndRedrawsOnBatteryChange() {
        battery(45, BatteryManager.BATTERY_PLUGGED_AC);
        // 72 dp high: the percentage text is 72 * 0.325, the status 72 * 0.156.
        View view = AppStart.updateWidget(BatteryInfoBarR.class, 31, WidgetTaps.size(250, 72));

        assertEquals(R.drawable.charging_mode_on2, drawableRes(view, R.id.charging));
        assertTrue(showsText(view, R.id.betterypercentage, "45%", 72 * 0.325f, 67, 17));
        assertTrue(showsText(view, R.id.better_status, "Battery Stable", 72 * 0.156f, 67, 18));

        battery(15, 0);
        view = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(31);

        assertEquals(R.drawable.charging_mode_off2, drawableRes(view, R.id.charging));
        assertTrue(showsText(view, R.id.betterypercentage, "15%", 72 * 0.325f, 67, 17));
        assertTrue(showsText(view, R.id.better_status, "Charging Needed", 72 * 0.156f, 67, 18));
    }

    @Test
    public void withoutTheCapacityPropertyTheLevelComesFromTheBatteryBroadcast() {
        // The capacity property is left unset: the system then answers Integer.MIN_VALUE.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        View view = AppStart.updateWidget(BatteryWidget1.class, 37, WidgetTaps.size(200, 200));

        // At 200 dp the percentage is drawn at 200 * 0.125 and the status at 200 * 0.067.
        ImageView percent = view.findViewById(R.id.batteryPer);
        assertTrue(((BitmapDrawable) percent.getDrawable()).getBitmap()
                .sameAs(TextBitmapWithOutPadding.createTextBitmap(app, "45%", 200 * 0.125f, 64, 17, false)));
        ImageView status = view.findViewById(R.id.better_status);
        assertTrue(((BitmapDrawable) status.getDrawable()).getBitmap()
                .sameAs(TextBitmapWithOutPadding.createTextBitmap(app, "Battery Stable", 200 * 0.067f, 67, 18, false)));
    }

    @Test
    public void ringImageBucketsHaveInclusiveUpperBounds() {
        battery(50, 0);
        View view = AppStart.updateWidget(BatteryWidget.class, 32, WidgetTaps.size(200, 200));
        assertEquals(R.drawable.batteri_progress6, drawableRes(view, R.id.progress));

        battery(51, 0);
        view = AppStart.updateWidget(BatteryWidget.class, 32, WidgetTaps.size(200, 200));
        assertEquals(R.drawable.batteri_progress5, drawableRes(view, R.id.progress));
    }

    @Test
    public void shortWidgetIsScaledByItsWidthCappedByTheSetting() {
        battery(80, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("widget_max_width_for_scaling", 180).commit();
        // 120 dp is below the 145 dp height threshold: the square side is min(300, 180).
        View view = AppStart.updateWidget(BatteryWidget.class, 33, WidgetTaps.size(300, 120));

        float side = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, app.getResources().getDisplayMetrics());
        assertEquals(Math.round(side), view.findViewById(R.id.widget_container).getLayoutParams().width);
    }

    @Test
    public void barsUpdatedBeforeTheHostGivesTheirSizeKeepTheirIconAndText() {
        battery(70, 0);
        // As the README's start updates a widget: no size options yet.
        Object[][] bars = {{BatteryInfoBarR.class, R.id.charging}, {BatteryInfoBar2R.class, R.id.charging},
                {BatteryWithClockRV.class, R.id.charging}, {BatteryProgress2R.class, R.id.charging},
                {BatteryWidgetOvalR.class, R.id.battery}, {ClockWithR.class, R.id.imageHour}, {BatteryDataUsage2R.class, R.id.charging},
                {BatteryDataUsageR.class, R.id.battery_value}, {BatteryProgressR.class, R.id.bat_icon}};
        for (Object[] bar : bars) {
            View root = AppStart.updateWidget((Class<?>) bar[0], 38);
            AppStart.layOut(root, 600, 300);
            assertTrue(((Class<?>) bar[0]).getSimpleName(), root.findViewById((int) bar[1]).getHeight() > 0);
        }
    }

    @Test
    public void tapRunsTheBatterySettingsThroughTheTapService() {
        battery(60, BatteryManager.BATTERY_PLUGGED_USB);
        View view = AppStart.updateWidget(BatteryWithClockRV.class, 34, WidgetTaps.size(250, 72));

        Intent service = WidgetTaps.tap(view, R.id.battery_widget_layout);
        Intent configure = service.getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        assertEquals(34, configure.getIntExtra("appWidgetId", -1));
        assertTrue(configure.getBooleanExtra("reconfigure", false));

        Intent started = WidgetTaps.relaySingleTap(service);
        assertNotNull(started);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started.getAction());
    }

    @Test
    public void unsavedPositionShowsTheSetupHint() {
        battery(70, 0);
        AppStart.updateWidget(BatteryInfoBarR.class, 35, WidgetTaps.size(250, 72));

        BatteryInfoBarR.updateHintViews(app);
        View view = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(35);

        assertEquals(View.VISIBLE, view.findViewById(R.id.battery_hint_text).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.betterypercentage).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.charging).getVisibility());
    }

    @Test
    public void withoutLicenceTheUnlicensedLayoutOpensRecovery() {
        LicenseState.onDenied(app);
        LicenseState.onDenied(app);
        battery(70, 0);
        View view = AppStart.updateWidget(BatteryWidget.class, 36, WidgetTaps.size(200, 200));

        assertNotNull(view.findViewById(R.id.unlicensedLayout));
        Intent started = WidgetTaps.tap(view, R.id.unlicensedLayout);
        assertEquals(new ComponentName(app, LicenseRecoveryActivity.class), started.getComponent());
    }
}
