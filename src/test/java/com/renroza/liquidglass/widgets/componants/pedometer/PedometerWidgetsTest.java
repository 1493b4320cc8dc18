package com.renroza.liquidglass.widgets.componants.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.HealthConnectActivity;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity6;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;
import com.renroza.liquidglass.widgets.services.MidnightResetReceiver;
import com.renroza.liquidglass.widgets.services.StepCounterServiceOval;
import com.renroza.liquidglass.widgets.stubs.HealthConnectServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The steps, water and health widgets, their settings screens, the step service, the midnight
 * reset and the health sync, run as Android runs them. Health Connect is the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClockWidgetTesting.ExplicitBroadcasts.class)
public class PedometerWidgetsTest {

    private static final int ID = 3;
    /** Widget side in dp that the launcher reports. */
    private static final int SIDE = 170;

    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        manager = AppWidgetManager.getInstance(app);
        // WorkManager is a process-wide singleton that outlives each test's application: the
        // health sync must run against this one.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(app, new Configuration.Builder().build()));
        LicenseState.onLicensed(app);
    }

    /** Places the widget at SIDE x SIDE dp, as a launcher does. */
    private View place(Class<?> provider) {
        AppStart.updateWidget(provider, ID, WidgetTaps.size(SIDE, SIDE));
        return shown();
    }

    private View shown() {
        return shadowOf(manager).getViewFor(ID);
    }

    private static Bitmap bitmapOf(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    private SharedPreferences steps() {
        return app.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(c.getTime());
    }

    /** Starts the step service with the intent the widget asked Android to start it with. */
    private void startStepServiceAsRequested() {
        Intent request = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(StepCounterServiceOval.class.getName())) {
                request = i;
            }
        }
        assertNotNull("the widget starts the step service", request);
        Robolectric.buildService(StepCounterServiceOval.class, request).create().startCommand(0, 1);
    }

    private Sensor addStepDetector() {
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(detector);
        return detector;
    }

    private void walk(Sensor detector, int count) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < count; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1f}).setTimestamp(i).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The count text StepCounterWidget draws for {@code text} at SIDE. */
    private Bitmap stepText(String text) {
        return TextBitmapWithOutPadding.createTextBitmap(app, text, SIDE * 0.125f, 64, 17, false);
    }

    @Test
    public void stepWidgetShowsStepsSinceMidnightAndProgressToTheGoalItsSettingsSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        Sensor detector = addStepDetector();
        place(StepCounterWidget.class);
        startStepServiceAsRequested();

        StepSettingsActivity settings = Robolectric.buildActivity(StepSettingsActivity.class).setup().get();
        ((MaterialSwitch) settings.findViewById(R.id.target_switch)).setChecked(true);
        ((EditText) settings.findViewById(R.id.target_edit_text)).setText("40");
        settings.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        walk(detector, 10);

        assertEquals(10, steps().getInt("stepstestR", -1));
        View v = shown();
        assertTrue(stepText("10").sameAs(bitmapOf(v, R.id.stepCountText)));
        assertTrue(TextBitmapWithOutPadding.createTextBitmap(app, " /40", SIDE * 0.067f, 67, 18, false)
                .sameAs(bitmapOf(v, R.id.step_text_target)));
        float density = app.getResources().getDisplayMetrics().density;
        Bitmap quarter = StepCounterWidget.createProgressBitmap((int) (SIDE * 0.8f * density), (int) (SIDE * 0.162f * density),
                0.25f, app.getColor(R.color.white30));
        assertTrue(quarter.sameAs(bitmapOf(v, R.id.progressBar)));
    }

    @Test
    public void ovalStepWidgetShowsTheCountAgainstTheTargetWhenOneIsSet() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        steps().edit().putInt("stepstestR", 1234).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("target_steps_4", 8000).commit();

        View v = place(StepCounterOval3R.class);

        // The oval is capped at 72 dp high by default.
        assertTrue(TextBitmapCreator.createTextBitmap(app, "1,234/8,000", 72 * 0.21f, 64, 17, false)
                .sameAs(bitmapOf(v, R.id.step_text)));
    }

    @Test
    public void ovalsUpdatedBeforeTheHostGivesTheirSizeKeepTheirFootIcon() {
        for (Class<?> provider : List.of(StepCounterOval3R.class, StepCounterOval4R.class, StepCounterBarR.class)) {
            // As the README's start updates a widget: no size options yet.
            View root = AppStart.updateWidget(provider, ID);
            AppStart.layOut(root, 600, 300);
            assertTrue(provider.getSimpleName(), root.findViewById(R.id.foot_icon).getHeight() > 0);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theDotGridKeepsAGapOfAnEighthOfADotAtAnyDensity() {
        for (Class<?> provider : List.of(StepCounterWidget4R.class, StepCounterWidget4.class)) {
            View dot = place(provider).findViewById(R.id.step_dot_0);
            assertEquals(provider.getSimpleName(), dot.getLayoutParams().width / 8f, dot.getPaddingLeft(), 1f);
        }
    }

    @Test
    public void midnightAlarmStartsANewDaysCountAndArmsTheNextOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        place(StepCounterWidget.class);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, StepCounterWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
        steps().edit().putInt("stepstestR", 4321).putString("last_reset_date", day(-1)).commit();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm midnight = alarms.peekNextScheduledAlarm();
        assertNotNull("enabling the widget arms the midnight alarm", midnight);
        alarms.fireAlarm(midnight);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, steps().getInt("stepstestR", -1));
        assertEquals(day(0), steps().getString("last_reset_date", ""));
        assertTrue(stepText("0").sameAs(bitmapOf(shown(), R.id.stepCountText)));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 5);
        next.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms.peekNextScheduledAlarm();
        assertNotNull(rearmed);
        assertEquals(next.getTimeInMillis(), rearmed.getTriggerAtMs());
    }

    @Test
    public void waterWidgetAddsAGlassOnTapAndShowsItAgainstTheTargetSetOnItsScreen() {
        place(WaterIntakeWidgetR.class);

        shown().findViewById(R.id.plus_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WaterTargetActivity screen = Robolectric.buildActivity(WaterTargetActivity.class,
                new Intent(app, WaterTargetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
        ChipGroup presets = screen.findViewById(R.id.chip_group_presets);
        for (int i = 0; i < presets.getChildCount(); i++) {
            Chip chip = (Chip) presets.getChildAt(i);
            if (chip.getText().toString().equals("6")) {
                chip.performClick();
            }
        }
        screen.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences water = app.getSharedPreferences("WaterIntakePrefs", Context.MODE_PRIVATE);
        assertEquals(1, water.getInt("water_count", -1));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), water.getString("water_date", ""));
        assertEquals(6, water.getInt("water_target", -1));
        Bitmap expected = WaterIntakeWidgetR.cropTransparentEdges(
                TextBitmapWithOutPadding.createTextBitmap(app, "01/06", SIDE * 0.125f, 64, 17, false), 1f);
        assertTrue(expected.sameAs(bitmapOf(shown(), R.id.water_glass_count)));
    }

    /** Waits (bounded) for the health sync that placing a health widget asks for; it must succeed. */
    private void awaitHealthSync() throws Exception {
        List<WorkInfo> infos = List.of();
        for (int i = 0; i < 300 && (infos.isEmpty() || !infos.get(infos.size() - 1).getState().isFinished()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("health_sync_now").get();
        }
        assertTrue("placing the widget asks for a health sync", !infos.isEmpty());
        assertEquals(WorkInfo.State.SUCCEEDED, infos.get(infos.size() - 1).getState());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap heartText(String text) {
        return TextBitmapWithOutPadding.createTextBitmap(app, text, SIDE * 0.125f, 64, 17, false);
    }

    private Bitmap heartStatus(String text) {
        return TextBitmapWithOutPadding.createTextBitmap(app, text, SIDE * 0.067f, 67, 18, false);
    }

    /** The user allows the app to read one kind of health data, as the Health Connect screen records it. */
    private void grantHealthPermission(String permission) {
        shadowOf(app).grantPermissions(permission);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (info.requestedPermissions[i].equals(permission)) {
                info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }
    }

    @Test
    public void heartRateWidgetShowsTheRateHealthSyncReadFromHealthConnect() throws Exception {
        HealthConnectServiceStandIn healthConnect = new HealthConnectServiceStandIn();
        healthConnect.addHeartRate(Instant.now().minusSeconds(600), 64, "com.example.watch");
        healthConnect.addHeartRate(Instant.now().minusSeconds(300), 72, "com.example.watch");
        shadowOf(app).setSystemService(Context.HEALTHCONNECT_SERVICE, healthConnect.manager(app));
        grantHealthPermission(HealthData.PERM_HEART_RATE);
        HealthSyncWorker.lastEnsureAt = 0;

        place(HeartRateWidgetR.class);
        awaitHealthSync();
        // The periodic sync runs beside it; whichever reads the new rate asks for the redraw.
        for (int i = 0; i < 300 && !heartText("72 BPM").sameAs(bitmapOf(shown(), R.id.heartRateText)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View v = shown();
        assertTrue(heartText("72 BPM").sameAs(bitmapOf(v, R.id.heartRateText)));
        assertTrue(heartStatus("Normal").sameAs(bitmapOf(v, R.id.heartRateStatus)));
    }

    @Test
    public void heartRateWidgetShowsTheNewestRateOfAWatchThatWroteAMinutelyRecord() throws Exception {
        HealthConnectServiceStandIn healthConnect = new HealthConnectServiceStandIn();
        // A watch writes one record a minute: 40 in the last 40 minutes, the newest at 72 bpm.
        for (int minute = 40; minute >= 1; minute--) {
            healthConnect.addHeartRate(Instant.now().minusSeconds(60L * minute), minute == 1 ? 72 : 64, "com.example.watch");
        }
        shadowOf(app).setSystemService(Context.HEALTHCONNECT_SERVICE, healthConnect.manager(app));
        grantHealthPermission(HealthData.PERM_HEART_RATE);
        HealthSyncWorker.lastEnsureAt = 0;

        place(HeartRateWidgetR.class);
        awaitHealthSync();
        for (int i = 0; i < 300 && !heartText("72 BPM").sameAs(bitmapOf(shown(), R.id.heartRateText)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(heartText("72 BPM").sameAs(bitmapOf(shown(), R.id.heartRateText)));
    }

    @Test
    public void healthConnectScreenAsksForTheHealthPermissionsNotYetGranted() {
        shadowOf(app).setSystemService(Context.HEALTHCONNECT_SERVICE, new HealthConnectServiceStandIn().manager(app));

        HealthConnectActivity screen = Robolectric.buildActivity(HealthConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        Set<String> names = new HashSet<>(Arrays.asList(
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertEquals(HealthData.allPermissions(), names);
    }

    @Test
    public void withoutHealthConnectTheSyncSucceedsAndTheHeartWidgetShowsNoData() throws Exception {
        HealthSyncWorker.lastEnsureAt = 0;
        place(HeartRateWidgetR.class);

        awaitHealthSync();
        View v = shown();
        assertTrue(heartText("-- BPM").sameAs(bitmapOf(v, R.id.heartRateText)));
        assertTrue(heartStatus("No data").sameAs(bitmapOf(v, R.id.heartRateStatus)));
    }

    @Test
    public void withoutActivityRecognitionTheStepWidgetAsksForIt() {
        View v = place(StepCounterWidget.class);

        assertEquals(View.VISIBLE, v.findViewById(R.id.show_if_permission_not_granted).getVisibility());
        v.findViewById(R.id.widget_container).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("request_permission", false));
        assertEquals("ACTIVITY_RECOGNITION", started.getStringExtra("permission_type"));
    }

    @Test
    public void stepServiceStartedOnANewDayStartsFromZeroButKeepsTodaysCount() {
        addStepDetector();
        steps().edit().putInt("stepstestR", 50).putString("last_reset_date", day(-1)).commit();
        Robolectric.buildService(StepCounterServiceOval.class).create().startCommand(0, 1);
        assertEquals(0, steps().getInt("stepstestR", -1));
        assertEquals(day(0), steps().getString("last_reset_date", ""));

        steps().edit().putInt("stepstestR", 50).commit();
        Robolectric.buildService(StepCounterServiceOval.class).create().startCommand(0, 1);
        assertEquals(50, steps().getInt("stepstestR", -1));
    }

    @Test
    public void aStepAfterMidnightStartsTheNewDaysCountWhileTheServiceRuns() {
        Sensor detector = addStepDetector();
        Robolectric.buildService(StepCounterServiceOval.class).create().startCommand(0, 1);
        // Midnight passes with no new start command: yesterday's count is still stored.
        steps().edit().putInt("stepstestR", 4321).putString("last_reset_date", day(-1)).commit();

        walk(detector, 1);

        assertEquals(1, steps().getInt("stepstestR", -1));
    }

    @Test
    public void aRepeatedMidnightBroadcastOnTheSameDayKeepsTheCount() {
        steps().edit().putInt("stepstestR", 12).putString("last_reset_date", day(0)).commit();

        app.sendBroadcast(new Intent("com.renroza.glass.widgets.ACTION_RESET_MIDNIGHT")
                .setComponent(new ComponentName(app, MidnightResetReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12, steps().getInt("stepstestR", -1));
        // The alarm chain goes on.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    private StepSettingsActivity6 calorieSettings() {
        return Robolectric.buildActivity(StepSettingsActivity6.class,
                new Intent(app, StepSettingsActivity6.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
    }

    @Test
    public void calorieWidgetSettingsSaveTheTargetTheWidgetReads() {
        StepSettingsActivity6 screen = calorieSettings();
        screen.editText.setText("8000");
        screen.saveButton.performClick();

        assertEquals(8000, PreferenceManager.getDefaultSharedPreferences(app).getInt("target_steps_10", -1));
        assertTrue(screen.isFinishing());
        assertEquals("8000", calorieSettings().editText.getText().toString());
    }

    @Test
    public void targetOutsideOneTo100000IsRefusedAndNothingSaved() {
        StepSettingsActivity6 screen = calorieSettings();
        for (String[] input : new String[][]{{"", "Please enter a target value"}, {"0", "Target must be greater than 0"},
                {"100001", "Target seems too high"}, {"12.5", "Invalid number"}}) {
            screen.editText.setText(input[0]);
            screen.saveButton.performClick();
            assertEquals(input[1], String.valueOf(screen.inputLayout.getError()));
        }
        assertFalse(screen.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("target_steps_10"));
    }

    @Test
    public void waterCountStartsOverEachDayAndNeverGoesBelowZero() {
        SharedPreferences water = app.getSharedPreferences("WaterIntakePrefs", Context.MODE_PRIVATE);
        water.edit().putInt("water_count", 5).putString("water_date", "20000101").commit();
        place(WaterIntakeWidgetR.class);

        shown().findViewById(R.id.minus_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, water.getInt("water_count", -1));

        shown().findViewById(R.id.plus_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, water.getInt("water_count", -1));
    }
}
