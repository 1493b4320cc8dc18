package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.EditNameActivity;
import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device information widgets: memory and storage figures from the system's services, and the
 * device's own values (uptime, name, Android version, IP address, temperature, owner name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class,
        ClockWidgetTesting.RecordingTextBitmapWithOutPadding.class,
        ListWidgetTesting.ExplicitWidgetBroadcasts.class})
public class DeviceInfoWidgetsTest {

    private static final long GIB = 1024L * 1024 * 1024;
    private final Application app = ApplicationProvider.getApplicationContext();
    private Locale locale;

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        ListWidgetTesting.forgetProcessState(RamWidget.class, RamWidgetS.class, RamWidgetS2.class, RomWidget.class,
                MemoryWidget.class, StorageWidgetProgressR.class, Uptimewidget.class, DeviceNameWidget.class,
                AndroidVersionWidget.class, DeviceIpWidget.class, DeviceTempOval.class, OwnerNameWidget.class);
    }

    private void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Internal storage of the given size and free space (whole GiB, 4 KiB blocks). */
    private static void storage(int totalGib, int freeGib) {
        int blocksPerGib = (int) (GIB / 4096);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalGib * blocksPerGib, freeGib * blocksPerGib,
                freeGib * blocksPerGib);
    }

    private static int drawableRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ramWidgetsShowUsedAndTotalAndTheFraction() {
        memory(8 * GIB, 3 * GIB);
        AppStart.updateWidget(RamWidget.class, 61, WidgetTaps.size(250, 72));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("5.0 GB / 8.0 GB"));

        ClockWidgetTesting.TEXTS.clear();
        View ring = AppStart.updateWidget(RamWidgetS.class, 62, WidgetTaps.size(200, 200));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.containsAll(List.of("63%", "5.0 GB USED")));
        // 62.5% used rounds to 63, in the ring of the 61-65 step.
        assertEquals(R.drawable.batteri_pro_icon8, drawableRes(ring, R.id.progress));

        ClockWidgetTesting.TEXTS.clear();
        View dots = AppStart.updateWidget(RamWidgetS2.class, 63, WidgetTaps.size(200, 200));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.containsAll(List.of("5.0 GB/8 GB", "63%")));
        for (int i = 0; i < 20; i++) {
            int dot = app.getResources().getIdentifier("ram_dot_" + i, "id", app.getPackageName());
            assertEquals("dot " + i, i < 13 ? R.drawable.white_dot_r2 : R.drawable.grey_dot_r2, drawableRes(dots, dot));
        }
    }

    @Test
    public void storageWidgetsShowUsedAndTotalAndFreeSpace() {
        storage(64, 16);
        AppStart.updateWidget(RomWidget.class, 64, WidgetTaps.size(250, 72));
        AppStart.updateWidget(MemoryWidget.class, 65, WidgetTaps.size(250, 72));
        AppStart.updateWidget(StorageWidgetProgressR.class, 66, WidgetTaps.size(250, 72));
        assertTrue(ClockWidgetTesting.TEXTS.toString(),
                ClockWidgetTesting.TEXTS.containsAll(List.of("48 GB / 64 GB", "16 GB Free", "75.0%")));
    }

    @Test
    public void ramWidgetPlacedWithoutSizesTakesTheOvalHeightSetting() {
        memory(8 * GIB, 3 * GIB);
        View widget = AppStart.updateWidget(RamWidget.class, 79, new Bundle());
        // The host has given no sizes yet: the default 72 dp of the setting, not a zero height.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, app.getResources().getDisplayMetrics());
        assertEquals(Math.round(height), widget.findViewById(R.id.widget_layout).getLayoutParams().height);
    }

    @Test
    public void deviceTempPlacedWithoutSizesShowsItsLabel() {
        AppStart.updateWidget(DeviceTempOval.class, 81, new Bundle());
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("Device Temp"));
    }

    @Test
    public void dataUsageCountsOnFromBootAfterARestart() {
        int mib = 1024 * 1024;
        // Today's baseline was taken at 500 MB received and 100 MB sent; since a restart the
        // device has received 5 MB and sent 1 MB.
        app.getSharedPreferences("DataUsagePrefs", 0).edit().putLong("lastResetTime", System.currentTimeMillis())
                .putLong("startRxBytes", 500L * mib).putLong("startTxBytes", 100L * mib).commit();
        ShadowTrafficStats.setTotalRxBytes(5 * mib);
        ShadowTrafficStats.setTotalTxBytes(mib);
        AppStart.updateWidget(DataUsageWidgetR.class, 80, WidgetTaps.size(250, 72));
        assertEquals("6.00 MB", ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1));
        ListWidgetTesting.forgetProcessState(DataUsageWidgetR.class);
    }

    /** The non-loopback IPv4 addresses of this machine, where the widget finds the device's. */
    private static List<String> hostAddresses() throws Exception {
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    addresses.add(address.getHostAddress());
                }
            }
        }
        return addresses;
    }

    @Test
    public void deviceValueWidgetsShowTheDevicesValues() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofDays(2).plusHours(3));
        ShadowBuild.setModel("Pixel Test");
        ShadowBuild.setVersionRelease("15");
        AppStart.updateWidget(Uptimewidget.class, 67, WidgetTaps.size(250, 72));
        AppStart.updateWidget(DeviceNameWidget.class, 68, WidgetTaps.size(250, 72));
        AppStart.updateWidget(AndroidVersionWidget.class, 69, WidgetTaps.size(250, 72));
        assertTrue(ClockWidgetTesting.TEXTS.toString(),
                ClockWidgetTesting.TEXTS.containsAll(List.of("2 Days Ago", "Pixel Test", "Android 15")));

        ClockWidgetTesting.TEXTS.clear();
        AppStart.updateWidget(DeviceIpWidget.class, 70, WidgetTaps.size(250, 72));
        List<String> addresses = hostAddresses();
        String shown = ClockWidgetTesting.TEXTS.get(0);
        assertTrue(shown + " not in " + addresses, addresses.isEmpty() ? shown.equals("N/A") : addresses.contains(shown));
    }

    @Test
    public void temperatureShowsOnceTappedFromTheBatteryReading() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        View widget = AppStart.updateWidget(DeviceTempOval.class, 75, WidgetTaps.size(72, 72));
        assertEquals("Device Temp", ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1));

        ClockWidgetTesting.TEXTS.clear();
        WidgetTaps.relaySingleTap(WidgetTaps.tap(widget, R.id.device_temp_layout));
        assertEquals("31 C\u00b0", ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1));
    }

    @Test
    public void ownerNameShowsTheDefaultUntilTheEditScreenSavesAName() {
        View widget = AppStart.updateWidget(OwnerNameWidget.class, 76, WidgetTaps.size(250, 72));
        assertEquals("Your Name", ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1));

        Intent edit = WidgetTaps.relaySingleTap(WidgetTaps.tap(widget, R.id.widget_layout));
        assertEquals(EditNameActivity.class.getName(), edit.getComponent().getClassName());
        EditNameActivity screen = Robolectric.buildActivity(EditNameActivity.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.nameInput)).setText("Ada Lovelace");
        ClockWidgetTesting.TEXTS.clear();
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("Ada Lovelace", app.getSharedPreferences("OwnerWidgetPrefs", 0).getString("ownerName", null));
        assertEquals(List.of("Ada Lovelace"), ClockWidgetTesting.TEXTS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uptimeShowsItsLargestWholeUnit() {
        List<String> shown = new ArrayList<>();
        for (Duration later : new Duration[]{Duration.ZERO, Duration.ofMinutes(5), Duration.ofHours(3), Duration.ofHours(21)}) {
            ShadowSystemClock.advanceBy(later);
            AppStart.updateWidget(Uptimewidget.class, 77, WidgetTaps.size(250, 72));
            shown.add(ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1));
        }
        assertEquals(List.of("Just now", "5m Ago", "3h Ago", "1 Day Ago"), shown);
    }

    @Test
    public void withoutLicenceTheUnlicensedLayoutShowsAndOpensRecovery() {
        LicenseState.onDenied(app);
        LicenseState.onDenied(app);
        memory(8 * GIB, 3 * GIB);
        View widget = AppStart.updateWidget(RamWidget.class, 78, WidgetTaps.size(250, 72));
        assertTrue(ClockWidgetTesting.TEXTS.isEmpty());
        Intent opened = WidgetTaps.tap(widget, R.id.unlicensedLayout);
        assertEquals(LicenseRecoveryActivity.class.getName(), opened.getComponent().getClassName());
    }
}
