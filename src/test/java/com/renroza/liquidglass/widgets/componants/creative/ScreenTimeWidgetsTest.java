package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import unnamed.AppUsageEntry;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The screen time widgets: today's usage from UsageStatsManager's events (total and top apps), and
 * the usage-access prompt when the app may not read them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class, ListWidgetTesting.ExplicitWidgetBroadcasts.class})
public class ScreenTimeWidgetsTest {

    private static final long MINUTE = 60_000L;
    private final Application app = ApplicationProvider.getApplicationContext();
    private TimeZone zone;
    private long now;

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        zone = TimeZone.getDefault();
        // Mid-afternoon, so that the usage below falls within today.
        ClockWidgetTesting.setLocalTime(15, 0);
        now = System.currentTimeMillis();
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        ListWidgetTesting.forgetProcessState(ScreenTimeWidgetEmoji.class, ScreenTimeProgressWidget.class);
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** A usage event of the package's main activity, as the system records it. */
    private void event(String packageName, long minutesAgo, int type) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setClass(packageName + ".MainActivity").setTimeStamp(now - minutesAgo * MINUTE)
                        .setEventType(type).build());
    }

    /** 30 minutes of Maps, a visit to the launcher, then 10 minutes of Chat: 40 minutes today. */
    private void fortyMinutesToday() {
        WidgetTaps.installLaunchable("com.example.maps", "Maps");
        WidgetTaps.installLaunchable("com.example.chat", "Chat");
        event("com.example.maps", 50, UsageEvents.Event.ACTIVITY_RESUMED);
        event("com.example.maps", 20, UsageEvents.Event.ACTIVITY_PAUSED);
        event("com.android.launcher3", 20, UsageEvents.Event.ACTIVITY_RESUMED);
        event("com.example.chat", 15, UsageEvents.Event.ACTIVITY_RESUMED);
        event("com.example.chat", 5, UsageEvents.Event.ACTIVITY_PAUSED);
    }

    private static int drawableRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetsShowTodaysTotalAndTopApps() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        fortyMinutesToday();

        View emoji = AppStart.updateWidget(ScreenTimeWidgetEmoji.class, 71, WidgetTaps.size(180, 180));
        assertEquals(View.GONE, emoji.findViewById(R.id.show_if_permission_not_granted).getVisibility());
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("40m"));
        // 40 of the default 120 minutes: the 31-40% step of the ring.
        assertEquals(R.drawable.batteri_progress7, drawableRes(emoji, R.id.progress));

        View progress = AppStart.updateWidget(ScreenTimeProgressWidget.class, 72, WidgetTaps.size(250, 180));
        assertEquals(View.VISIBLE, progress.findViewById(R.id.top_app_1).getVisibility());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.top_app_2).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.top_app_3).getVisibility());
        List<AppUsageEntry> top = ScreenTimeProgressWidget.getTopApps(app);
        assertEquals("Maps", top.get(0).label);
        assertEquals(30 * MINUTE, top.get(0).durationMillis);
        assertEquals("Chat", top.get(1).label);
        assertEquals(10 * MINUTE, top.get(1).durationMillis);
    }

    @Test
    public void withoutUsageAccessTheWidgetAsksForIt() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        fortyMinutesToday();
        View emoji = AppStart.updateWidget(ScreenTimeWidgetEmoji.class, 73, WidgetTaps.size(180, 180));
        assertEquals(View.VISIBLE, emoji.findViewById(R.id.show_if_permission_not_granted).getVisibility());
        assertEquals(View.GONE, emoji.findViewById(R.id.widget_screen_time).getVisibility());

        // The tap opens the main screen asking for the usage-access permission for this widget.
        Intent prompt = WidgetTaps.tap(emoji, R.id.show_if_permission_not_granted);
        assertEquals(MainActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("request_permission", false));
        assertEquals("USAGE_STATS", prompt.getStringExtra("permission_type"));
        assertEquals(ScreenTimeWidgetEmoji.class.getName(), prompt.getStringExtra("widget_class"));
    }

    @Test
    public void theLimitSetOnThePickerIsKeptAndMovesTheWidgetsRing() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        fortyMinutesToday();
        AppStart.updateWidget(ScreenTimeWidgetEmoji.class, 74, WidgetTaps.size(180, 180));
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class,
                new Intent(app, TimePickerActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 74)).setup().get();
        picker.findViewById(R.id.select_time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTimePicker dialog = (MaterialTimePicker) picker.getSupportFragmentManager().findFragmentByTag("time_picker");
        // The picker opens at the default two hours; the user sets one hour.
        assertEquals(2, dialog.getHour());
        dialog.setHour(1);
        dialog.setMinute(0);
        dialog.requireDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(60, app.getSharedPreferences("ScreenTimePrefs", 0).getInt("timeLimit", -1));
        assertEquals("Current limit: 1:00 hours", picker.limitText.getText().toString());
        // 40 of 60 minutes: the 61-70% step.
        View emoji = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(74);
        assertEquals(R.drawable.batteri_progress4, drawableRes(emoji, R.id.progress));
    }

    @Test
    public void progressBarFillsTheShareOfTheLimitUsed() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        fortyMinutesToday();
        int id = 75;
        for (Class<?> widget : List.of(ScreenTimeProgressWidget.class, ScreenTimeProgressWidgetR.class)) {
            View view = AppStart.updateWidget(widget, id++, WidgetTaps.size(250, 180));
            Bitmap bar = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.progress_bar)).getDrawable()).getBitmap();
            // 40 of the default 120 minutes fill a third of the bar, Maps' 30 minutes first; the
            // rest shows the bare track.
            int y = bar.getHeight() / 2;
            assertEquals(widget.getSimpleName(), Color.WHITE, bar.getPixel(bar.getWidth() / 10, y));
            assertEquals(widget.getSimpleName(), 0x40, Color.alpha(bar.getPixel(bar.getWidth() * 7 / 10, y)));
        }
    }

    @Test
    public void usageCountsForegroundSpansUntilScreenOffAndTheOpenAppUpToAnHour() {
        WidgetTaps.installLaunchable("com.example.maps", "Maps");
        WidgetTaps.installLaunchable("com.example.chat", "Chat");
        // Maps for 10 minutes until the screen goes off; its pause while off adds nothing.
        event("com.example.maps", 100, UsageEvents.Event.ACTIVITY_RESUMED);
        event("android", 90, UsageEvents.Event.SCREEN_NON_INTERACTIVE);
        event("com.example.maps", 85, UsageEvents.Event.ACTIVITY_PAUSED);
        event("android", 80, UsageEvents.Event.SCREEN_INTERACTIVE);
        // Chat, still open: its 30 minutes so far count.
        event("com.example.chat", 30, UsageEvents.Event.ACTIVITY_RESUMED);
        Map<String, Long> usage = AppUsageUtil.getAppUsageStatsSinceReset(app);
        assertEquals(Long.valueOf(10 * MINUTE), usage.get("com.example.maps"));
        // (the open span runs to the moment of the query)
        assertEquals(30 * MINUTE, usage.get("com.example.chat"), 1000);

        // An app left open for more than an hour is taken as left on by mistake.
        assertEquals(Long.valueOf(0), AppUsageUtil.getTimeSpentAllApps(app, now - 120 * MINUTE, now + 40 * MINUTE)
                .get("com.example.chat"));

        // Usage before the last reset is left out.
        app.getSharedPreferences("ScreenTimePrefs", 0).edit().putLong("lastResetTimes", now - 60 * MINUTE).commit();
        assertEquals(null, AppUsageUtil.getAppUsageStatsSinceReset(app).get("com.example.maps"));
    }
}
