package com.renroza.liquidglass.widgets.componants.earbuds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorB;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * The earbuds battery widget: the connected earbuds' name and charge from the bonded Bluetooth
 * devices, and what it shows when there are none, Bluetooth is off or the permission is missing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarBudsWidgetsTest {

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
    }

    private BluetoothDevice bond(String address, String name, boolean connected, int level) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(connected);
        shadowOf(device).setBatteryLevel(level);
        return device;
    }

    private void bonded(BluetoothDevice... devices) {
        Set<BluetoothDevice> set = new HashSet<>();
        for (BluetoothDevice device : devices) {
            set.add(device);
        }
        shadowOf(adapter).setBondedDevices(set);
    }

    private static Bitmap shown(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    /** On a 200 dp widget the name is drawn at 12 and the charge at 32. */
    private void assertShows(View view, String name, String charge) {
        assertTrue(name, shown(view, R.id.nameofbuds)
                .sameAs(TextBitmapCreatorB.createTextBitmap(app, name, 12f, 67, 18, false)));
        assertTrue(charge, shown(view, R.id.percentageofbuds)
                .sameAs(TextBitmapCreator.createTextBitmap(app, charge, 32f, 64, 17, false)));
    }

    private View update() {
        return AppStart.updateWidget(EarBudsBattery.class, 41, WidgetTaps.size(200, 200));
    }

    @Test
    public void theOvalUpdatedBeforeTheHostGivesItsSizeKeepsItsIcon() {
        // As the README's start updates a widget: no size options yet.
        View root = AppStart.updateWidget(EarBudsBatteryOval2R.class, 42);
        AppStart.layOut(root, 600, 300);
        assertTrue(root.findViewById(R.id.ear_buds_icon).getHeight() > 0);
    }

    @Test
    public void showsConnectedEarbudsAndTheEmptyStateWithoutThem() {
        bonded(bond("00:11:22:33:44:55", "Galaxy Buds2", true, 80));
        assertShows(update(), "Galaxy Buds2", "80%");

        bonded();
        assertShows(update(), "No Earbuds", "00%");
    }

    @Test
    public void connectedEarbudsWithoutAReadingShowTheirNameAndNoCharge() {
        bonded(bond("00:11:22:33:44:56", "Pixel Buds Pro", true, -1));
        assertShows(update(), "Pixel Buds Pro", "00%");
    }

    @Test
    public void aHeadsetWhoseNameHasNoKeywordIsFoundByItsDeviceClass() {
        BluetoothDevice headset = bond("00:11:22:33:44:60", "Model X100", true, 70);
        // A headset's class of device: the audio and rendering service bits over the wearable
        // headset device class.
        shadowOf(headset).setBluetoothClass(new BluetoothClass(0x240404));
        bonded(headset);
        assertShows(update(), "Model X100", "70%");
    }

    @Test
    public void aConnectedDeviceWithoutAReadingDoesNotHideConnectedEarbuds() {
        // "Car Sound" passes as earbuds by its name and comes first in the bonded set.
        bonded(bond("00:11:22:33:44:80", "Car Sound", true, -1),
                bond("00:11:22:33:44:81", "Galaxy Buds2", true, 80));
        View view = AppStart.updateWidget(EarBudsBatteryLongR.class, 42, WidgetTaps.size(250, 72));
        // The widget is 72 dp high: the charge is drawn at 72 * 0.325.
        assertTrue(shown(view, R.id.percentageofbuds)
                .sameAs(TextBitmapCreator.createTextBitmap(app, "80%", 72 * 0.325f, 67, 17, true)));
    }

    @Test
    public void pairedEarbudsThatAreNotConnectedShowNotConnected() {
        bonded(bond("00:11:22:33:44:57", "Galaxy Buds2", false, 80));
        assertShows(update(), "Not Connected", "00%");
    }

    @Test
    public void bluetoothOffIsShown() {
        bonded(bond("00:11:22:33:44:58", "Galaxy Buds2", true, 80));
        adapter.disable();
        assertShows(update(), "Bluetooth Off", "00%");
    }

    @Test
    public void withoutBluetoothPermissionTheTapAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        bonded(bond("00:11:22:33:44:59", "Galaxy Buds2", true, 80));
        View view = update();
        assertShows(view, "Tap to enable", "00%");

        Intent configure = WidgetTaps.tap(view, R.id.main_ear_bat).getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        assertEquals("Grant Permission", configure.getStringExtra("action_label"));
        Intent ask = configure.getParcelableExtra("single_tap_action");
        assertEquals(new ComponentName(app, MainActivity.class), ask.getComponent());
        assertEquals("BLUETOOTH", ask.getStringExtra("permission_type"));
        assertEquals(EarBudsBattery.class.getName(), ask.getStringExtra("widget_class"));
    }
}
