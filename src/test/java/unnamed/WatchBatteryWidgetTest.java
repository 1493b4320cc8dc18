package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * The watch battery widget: the connected watch's name and charge from the bonded Bluetooth
 * devices, how a watch is told from other devices, and the missing-permission state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchBatteryWidgetTest {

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

    private static BluetoothDevice device(String address, String name, int deviceClass, int level) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        shadowOf(device).setConnected(true);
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

    /** On a 200 dp widget the label is drawn at 0.08 * 200. */
    private void assertLabel(View view, String label) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.watch_name)).getDrawable()).getBitmap();
        assertTrue(label, shown.sameAs(TextBitmapCreator.createTextBitmap(app, label, 16f, 15, 17, false)));
    }

    private View update() {
        return AppStart.updateWidget(WatchBatteryWidget.class, 51, WidgetTaps.size(200, 200));
    }

    @Test
    public void showsTheConnectedWatchWithItsCharge() {
        bonded(device("00:11:22:33:44:61", "Pixel Watch 2", BluetoothClass.Device.WEARABLE_WRIST_WATCH, 64));
        // Names longer than nine characters are cut and followed by the charge.
        assertLabel(update(), "Pixel Wat..64%");
    }

    @Test
    public void aWatchIsFoundByItsDeviceClassAndEarbudsAreSkipped() {
        bonded(device("00:11:22:33:44:62", "Galaxy Buds2", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, 80),
                device("00:11:22:33:44:63", "Mi Band", BluetoothClass.Device.WEARABLE_WRIST_WATCH, 55));
        assertLabel(update(), "Mi Band55%");

        bonded(device("00:11:22:33:44:64", "Galaxy Buds2", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, 80));
        assertLabel(update(), "Not Connected");
    }

    @Test
    public void headphonesWithAModelNumberNameAreNoWatch() {
        BluetoothDevice headphones = device("00:11:22:33:44:66", "WH-1000XM4", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, 70);
        // The headset service that headphones advertise.
        shadowOf(headphones).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB")});
        bonded(headphones);
        assertLabel(update(), "Not Connected");
        assertFalse(WatchBatteryWidget2.isWatchDevice(headphones, app));
    }

    @Test
    public void withoutBluetoothPermissionTheWidgetAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        bonded(device("00:11:22:33:44:65", "Pixel Watch 2", BluetoothClass.Device.WEARABLE_WRIST_WATCH, 64));
        View view = update();

        assertEquals(View.VISIBLE, view.findViewById(R.id.show_if_permission_not_granted).getVisibility());
        Intent started = WidgetTaps.tap(view, R.id.show_if_permission_not_granted);
        assertEquals(new ComponentName(app, MainActivity.class), started.getComponent());
        assertEquals("BLUETOOTH", started.getStringExtra("permission_type"));
    }

    @Test
    public void withoutBluetoothPermissionTheLabelIsThePromptAlone() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertLabel(update(), "Tap to enable");
    }
}
