package com.renroza.liquidglass.widgets.componants.small_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.creative.ListWidgetTesting;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.HotspotOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.LocationOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.RotateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget2;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The system toggle widgets: each shows its setting's state; a tap switches it (when Android lets
 * the app) or opens the settings screen the code names, and the widget redraws.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTogglesTest {

    private static final int ID = 84;
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        // The providers keep their observers in static fields: start each test without them.
        AutoRotateWidget.rotationObserver = null;
        TorchWidget.torchChecker = null;
        DNDWidget.settingsObserver = null;
    }

    private View update(Class<? extends android.appwidget.AppWidgetProvider> provider) {
        return AppStart.updateWidget(provider, ID, WidgetTaps.size(110, 110));
    }

    private static int iconOf(View root, int iconId) {
        return shadowOf(((ImageView) root.findViewById(iconId)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on the square goes through the tap relay; returns the single-tap action it carries. */
    private Intent singleTapAction(View root, int viewId) {
        Intent relay = WidgetTaps.tap(root, viewId);
        assertEquals(new ComponentName(app, WidgetTapService.class), relay.getComponent());
        Intent configure = relay.getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        return configure.getParcelableExtra("single_tap_action");
    }

    /** Delivers an explicit broadcast to the receiver it names, as Android does. */
    private void deliver(Intent broadcast) throws ReflectiveOperationException {
        ((BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric hands a broadcast that names its receiver to every receiver whose filter holds
     * the action too; Android delivers it to the named one alone. The others are unregistered.
     */
    private void onlyNamedReceiverHears(Class<?> named, String action) {
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.intentFilter.matchAction(action) && wrapper.broadcastReceiver.getClass() != named) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    private View current() {
        return shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    private void allowWriteSettings(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void autoRotateShowsTheSettingAndATapSwitchesItAndRedraws() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        allowWriteSettings(true);

        View root = update(AutoRotateWidget.class);
        assertEquals(R.drawable.auto_rotate_on, iconOf(root, R.id.rotate_icon_view));
        assertEquals(View.VISIBLE, root.findViewById(R.id.icon_bg).getVisibility());

        deliver(singleTapAction(root, R.id.square_box));

        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(R.drawable.auto_rotate_off, iconOf(current(), R.id.rotate_icon_view));
        assertEquals(View.GONE, current().findViewById(R.id.icon_bg).getVisibility());
    }

    @Test
    public void withoutWriteSettingsTheTapOpensTheGrantScreenAndChangesNothing() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        allowWriteSettings(false);
        View root = update(AutoRotateWidget.class);
        Intent toggle = singleTapAction(root, R.id.square_box);
        shadowOf(app).clearNextStartedActivities();

        deliver(toggle);

        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), grant.getData());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void doNotDisturbSwitchesOnlyWithPolicyAccess() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        View root = update(DNDWidget.class);
        assertEquals(R.drawable.dnd_off, iconOf(root, R.id.dnd_icon_view));
        Intent toggle = singleTapAction(root, R.id.square_box);

        deliver(toggle);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        assertEquals(R.drawable.dnd_on, iconOf(current(), R.id.dnd_icon_view));

        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        shadowOf(app).clearNextStartedActivities();
        deliver(toggle);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void doNotDisturbSwitchedElsewhereRedrawsTheWidget() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        assertEquals(R.drawable.dnd_off, iconOf(update(DNDWidget.class), R.id.dnd_icon_view));

        // Quick settings turn DND on: the system stores the new mode under Settings.Global.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dnd_on, iconOf(current(), R.id.dnd_icon_view));
    }

    @Test
    public void aSecondSoundModeChangeWithinASecondShowsWhenTheSecondEnds() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Placed by a launcher that lists the provider, so the widget id names it.
        ListWidgetTesting.place(SoundModeWidgetSquare.class, ID, 110, 110);

        // The system announces each new ringer mode on its Settings.Global URI.
        Uri ringerMode = Settings.Global.getUriFor(Settings.Global.MODE_RINGER);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app.getContentResolver().notifyChange(ringerMode, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_vibrate_active, iconOf(current(), R.id.vibrate_area_main));

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.getContentResolver().notifyChange(ringerMode, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_silent_active, iconOf(current(), R.id.silent_area_main));
    }

    @Test
    public void wifiShowsItsStateAndOpensTheInternetPanel() {
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        View root = update(WifiWidgetProvider.class);
        assertEquals(R.drawable.ic_wifi_on, iconOf(root, R.id.wifi_icon));
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, singleTapAction(root, R.id.square_box).getAction());

        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        assertEquals(R.drawable.ic_wifi_off, iconOf(update(WifiWidgetProvider.class), R.id.wifi_icon));
    }

    @Test
    public void theTorchSwitchesTheFirstCamerasFlashAndRedraws() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cameras).addCamera("0", back);
        View root = update(TorchWidget.class);
        assertEquals(R.drawable.flashlight_off, iconOf(root, R.id.torch_icon));

        deliver(singleTapAction(root, R.id.square_box));

        assertEquals(true, shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.flashlight_on, iconOf(current(), R.id.torch_icon));
    }

    @Test
    public void theVolumeButtonsStepTheMusicVolumeAndTheIconMutesAndRestores() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        onlyNamedReceiverHears(VolumeWidget.class, "com.renroza.glass.widgets.VOL_R_UP");
        View root = update(VolumeWidget.class);

        WidgetTaps.tap(root, R.id.btn_volume_up);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        WidgetTaps.tap(root, R.id.btn_volume_down);
        WidgetTaps.tap(root, R.id.btn_volume_down_bg);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        WidgetTaps.tap(root, R.id.volume);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_zero, iconOf(current(), R.id.volume));
        WidgetTaps.tap(current(), R.id.volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_hundred, iconOf(current(), R.id.volume));
    }

    @Test
    public void theVerticalVolumeButtonsFitAShortWidgetAndFillANarrowOne() {
        float dp = app.getResources().getDisplayMetrics().density;
        View shortWidget = AppStart.updateWidget(VolumeWidgetVertical.class, ID, WidgetTaps.size(150, 120));
        assertTrue(shortWidget.findViewById(R.id.btn_volume_up).getLayoutParams().height
                + shortWidget.findViewById(R.id.btn_volume_down).getLayoutParams().height <= 120 * dp);

        View column = AppStart.updateWidget(VolumeWidgetVertical.class, ID + 1, WidgetTaps.size(70, 250));
        assertEquals(Math.round(70 * dp), column.findViewById(R.id.btn_volume_up).getLayoutParams().width);
    }

    @Test
    public void togglesUpdatedBeforeTheHostGivesTheirSizeKeepTheirButtons() {
        // As the README's start updates a widget: no size options yet.
        Object[][] toggles = {{AirplaneOvalR.class, R.id.icon_bg}, {BluetoothOvalR.class, R.id.icon_bg},
                {DarkModeOvalR.class, R.id.icon_bg}, {HotspotOvalR.class, R.id.icon_bg}, {LocationOvalR.class, R.id.icon_bg},
                {MobileDataWidgetOvalR.class, R.id.icon_bg}, {RotateOvalR.class, R.id.icon_bg}, {TorchOvalR.class, R.id.icon_bg},
                {VibrateOvalR.class, R.id.icon_bg}, {WifiovalR.class, R.id.icon_bg}, {VolumeWidgetHorizontal.class, R.id.btn_volume_up},
                {SoundModeWidget.class, R.id.silent_sound}, {SoundModeWidgetVertical.class, R.id.silent_sound},
                {DNDOvalR.class, R.id.icon_bg}, {SoundModeWidget2.class, R.id.icon_bg}};
        for (Object[] toggle : toggles) {
            View root = AppStart.updateWidget((Class<?>) toggle[0], ID);
            AppStart.layOut(root, 600, 300);
            assertTrue(((Class<?>) toggle[0]).getSimpleName(), root.findViewById((int) toggle[1]).getHeight() > 0);
        }
    }

    @Test
    public void quickSettingsShowEveryTileAtOnceAndOpenTheirPanels() {
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        View root = update(QuickSettingsWidget.class);

        assertEquals(View.VISIBLE, root.findViewById(R.id.main).getVisibility());
        assertEquals(R.drawable.ic_wifi_on2, iconOf(root, R.id.wifi_icon));
        assertEquals(R.drawable.bluetooth, iconOf(root, R.id.bluetooth_icon));
        assertEquals(R.drawable.hotspot_off, iconOf(root, R.id.hotspot_icon_view));
        assertEquals(R.drawable.data_icon_off, iconOf(root, R.id.mobile_data));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, WidgetTaps.tap(root, R.id.icon_bg_bluetooth).getAction());
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, WidgetTaps.tap(root, R.id.icon_bg_wifi).getAction());
        assertEquals("the rest of the widget opens the internet panel too",
                Settings.Panel.ACTION_INTERNET_CONNECTIVITY, singleTapAction(root, R.id.quick_settings_root).getAction());
    }
}
