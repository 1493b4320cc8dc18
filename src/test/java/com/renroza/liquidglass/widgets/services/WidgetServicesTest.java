package com.renroza.liquidglass.widgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog1Widget;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeWidgetR;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.WallpaperColorsListener;
import unnamed.WidgetPlacementTracker;

/**
 * The services and receivers that keep widgets current: boot, screen on, wallpaper change, night
 * mode, and the widget tap service.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetServicesTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() {
        // The placed-widget roster is cached in a static for 2 s: drop what an earlier test left.
        WidgetPlacementTracker.invalidateWidgetCache();
    }

    @After
    public void finishSweeps() {
        // A screen refresh runs on a worker thread shortly after the broadcast: let it end here,
        // not in the next test.
        await(() -> !WidgetUpdater.sweepRunning());
    }

    @Test
    public void bootStartsTheServicesOfPlacedWidgetsAndResetsEventFlags() {
        bind(StepCounterWidget.class, 1);
        bind(ScreenTimeWidget.class, 2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("WIDGET_COMPASS_CHECK", true).commit();
        app.getSharedPreferences("WidgetPrefs", 0).edit().putBoolean("alarm_already_set_event", true).commit();
        drainStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = drainStartedServices();
        assertTrue(started.toString(), started.contains(StepCounterServiceOval.class.getName()));
        assertTrue(started.toString(), started.contains(CompassService.class.getName()));
        assertTrue(started.toString(), started.contains(ScreenMonitorService.class.getName()));
        assertFalse(started.toString(), started.contains(CompassServi2.class.getName()));
        assertFalse(app.getSharedPreferences("WidgetPrefs", 0).getBoolean("alarm_already_set_event", true));
        boolean screenTimeAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation == null) continue;
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            screenTimeAlarm |= fires.getComponent() != null
                    && ScreenTimeWidget.class.getName().equals(fires.getComponent().getClassName());
        }
        assertTrue(screenTimeAlarm);
    }

    @Test
    public void bootWithoutStepWidgetOrCompassFlagStartsNeither() {
        drainStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = drainStartedServices();
        assertFalse(started.toString(), started.contains(StepCounterServiceOval.class.getName()));
        assertFalse(started.toString(), started.contains(CompassService.class.getName()));
    }

    @Test
    public void screenOnRunsEachPlacedProviderOnceWithItsOwnIds() {
        // Placed while locked, unlocked before the screen turns on: what each id shows after the
        // refresh tells which provider drew it.
        place(Analog1Widget.class, 1);
        place(DarkModeWidgetR.class, 2);
        assertNotNull(widgets.getViewFor(1).findViewById(R.id.unlicensedLayout));
        startScreenMonitor();
        LicenseState.onLicensed(app);
        ShadowLog.clear();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> widgets.getViewFor(1).findViewById(R.id.a_second) != null
                && widgets.getViewFor(2).findViewById(R.id.darkmode_icon_view) != null);
        assertNull(widgets.getViewFor(1).findViewById(R.id.darkmode_icon_view));
        assertNull(widgets.getViewFor(2).findViewById(R.id.a_second));
        await(() -> !WidgetUpdater.sweepRunning());
        long sweeps = ShadowLog.getLogsForTag("WidgetUpdater").stream()
                .filter(log -> log.msg.equals("Analog1Widget updated.")).count();
        assertEquals(1, sweeps);
    }

    @Test
    public void wallpaperChangeAsksPlacedClockForANewCapture() {
        LicenseState.onLicensed(app);
        place(Analog1Widget.class, 1);
        assertEquals(View.GONE, widgets.getViewFor(1).findViewById(R.id.mobile_data_hint_text).getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        View shown = widgets.getViewFor(1);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.mobile_data_hint_text).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.a_second).getVisibility());
    }

    @Test
    public void wallpaperChangeAsksPlacedLargeCompassForANewCapture() {
        LicenseState.onLicensed(app);
        place(CompassWidgetLargeR.class, 1);
        assertEquals(View.GONE, widgets.getViewFor(1).findViewById(R.id.compass_hint_text).getVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        View shown = widgets.getViewFor(1);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.compass_hint_text).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.main_cr).getVisibility());

        // The accessibility service hears the new wallpaper's colours and does the same.
        AppStart.updateWidget(CompassWidgetLargeR.class, 1);
        new WallpaperColorsListener(Robolectric.buildService(GlassAccessibilityService.class).get())
                .onColorsChanged(null, WallpaperManager.FLAG_SYSTEM);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(1).findViewById(R.id.compass_hint_text).getVisibility());
    }

    /** Once the glass wallpaper was set up, a new wallpaper offers it back instead of the hints. */
    @Test
    public void wallpaperChangeAfterGlassSetupOffersRestoreWithoutHints() {
        LicenseState.onLicensed(app);
        place(Analog1Widget.class, 1);
        WidgetPlacementTracker.getPrefs(app).edit().putBoolean("ever_run", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WidgetPlacementTracker.getPrefs(app).getBoolean("restore_pending", false));
        assertEquals(View.GONE, widgets.getViewFor(1).findViewById(R.id.mobile_data_hint_text).getVisibility());
    }

    @Test
    public void nightModeChangeRedrawsWidgets() {
        LicenseState.onLicensed(app);
        place(DarkModeWidgetR.class, 1);
        assertEquals(View.GONE, widgets.getViewFor(1).findViewById(R.id.icon_bg).getVisibility());
        startScreenMonitor();

        RuntimeEnvironment.setQualifiers("+night");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(1).findViewById(R.id.icon_bg).getVisibility());
    }

    @Test
    public void themeCheckerUpdatesTheNamedProviderAndStops() {
        LicenseState.onLicensed(app);
        place(DarkModeWidgetR.class, 1);
        RuntimeEnvironment.setQualifiers("+night");

        Intent start = new Intent(app, ThemeCheckerService.class)
                .putExtra("class_to", "DarkModeWidgetR")
                .putExtra("class_toup", DarkModeWidgetR.class.getName());
        ThemeCheckerService service = Robolectric.buildService(ThemeCheckerService.class, start)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(1).findViewById(R.id.icon_bg).getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The widget service goes to the foreground and ticks the health widgets while the screen is
     * on: screen off stops the ticks, and a screen on less than 20 s after a tick waits out the
     * rest of the 2-minute interval.
     */
    @Test
    public void screenMonitorTicksHealthWidgetsOnlyWhileScreenIsOn() {
        ScreenMonitorService service = Robolectric.buildService(ScreenMonitorService.class)
                .create().startCommand(0, 1).get();
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        shadowOf(Looper.getMainLooper()).idle();
        long firstTick = service.lastHealthTickTime;
        assertNotEquals(0L, firstTick);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.handler.hasCallbacks(service.healthTickRunnable));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertEquals(firstTick, service.lastHealthTickTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(firstTick + 120_000L, service.lastHealthTickTime);
    }

    @Test
    public void singleTapRunsTheStoredActionOnceTheDoubleTapWindowHasPassed() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_direct_single_tap_action", true).commit();
        Intent tap = tapOnPlacedClock();
        Robolectric.buildService(WidgetTapService.class, tap).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATE_SETTINGS, started.getAction());
    }

    @Test
    public void secondTapWithinTheWindowOpensTheGlassEditorInstead() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_direct_single_tap_action", true).commit();
        Intent tap = tapOnPlacedClock();
        ServiceController<WidgetTapService> service = Robolectric.buildService(WidgetTapService.class, tap)
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        service.withIntent(tap).startCommand(0, 2);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("force_blur", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Without direct taps, the single tap opens the configure screen, marked as a confirmed tap. */
    @Test
    public void singleTapWithoutDirectActionsOpensTheConfirmedConfigureScreen() {
        Intent tap = tapOnPlacedClock();
        Robolectric.buildService(WidgetTapService.class, tap).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("confirmed_single_tap", false));
        assertEquals(1, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /**
     * The accessibility service reads the launcher's page indicator: a page added while it reads
     * ("2 of 3" becomes "2 of 4") is taken as the new page count.
     */
    @Test
    public void anAddedHomeScreenPageIsTakenFromThePageIndicator() throws InterruptedException {
        WidgetPlacementTracker.pageCount = 0;
        ServiceController<GlassAccessibilityService> controller =
                Robolectric.buildService(GlassAccessibilityService.class).create();
        GlassAccessibilityService service = controller.get();
        service.onServiceConnected();
        AccessibilityNodeInfo indicator = AccessibilityNodeInfo.obtain();
        indicator.setContentDescription("Page 2 of 3");
        shadowOf(service).setRootInActiveWindow(indicator);
        try {
            GlassAccessibilityService.startIndicatorTrack();
            await(() -> WidgetPlacementTracker.pageCount == 3);

            indicator.setContentDescription("Page 2 of 4");
            await(() -> WidgetPlacementTracker.pageCount == 4);
        } finally {
            service.indicatorRunning = false;
            service.indicatorThread.join(5000);
            controller.destroy();
            WidgetPlacementTracker.pageCount = 0;
        }
    }

    /** Taps the board of a placed, unlocked clock widget: returns the service start it sends. */
    private Intent tapOnPlacedClock() {
        LicenseState.onLicensed(app);
        View board = place(Analog1Widget.class, 1).findViewById(R.id.ana_6);
        drainStartedServices();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start-up opened
        }
        board.performClick();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(WidgetTapService.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /** Starts the widget service as Android does, a while after the widgets were placed. */
    private void startScreenMonitor() {
        // The placed-widget roster is cached for 2 s: the screen turns on later than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Robolectric.buildService(ScreenMonitorService.class).create().startCommand(0, 1);
    }

    private void bind(Class<? extends AppWidgetProvider> provider, int id) {
        ComponentName component = new ComponentName(app, provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        // The launcher's list of the app's providers: for the binding and for the query of the
        // calling user's providers (profile null) that the app makes.
        widgets.addInstalledProvider(info);
        widgets.addInstalledProvidersForProfile(null, info);
        widgets.bindAppWidgetId(id, component);
    }

    /** Places a widget as a launcher does: the provider is installed, the id bound and updated. */
    private View place(Class<? extends AppWidgetProvider> provider, int id) {
        bind(provider, id);
        return AppStart.updateWidget(provider, id);
    }

    private List<String> drainStartedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
