package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The screen that asks for the Bluetooth permission the earbuds widgets need, then closes. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHandlerActivityTest {

    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_CONNECT};

    @Before
    public void setUp() {
        LicenseState.onLicensed(ApplicationProvider.getApplicationContext());
        WidgetTaps.quietProviders();
    }

    @Test
    public void asksForBluetoothAndClosesOnTheAnswer() {
        Activity screen = Robolectric.buildActivity(PermissionHandlerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(BLUETOOTH, request.requestedPermissions);

        screen.onRequestPermissionsResult(request.requestCode, BLUETOOTH, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals("Bluetooth permission granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalOrAnEmptyAnswerCloses() {
        Activity screen = Robolectric.buildActivity(PermissionHandlerActivity.class).setup().get();
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(code, BLUETOOTH, new int[0]);
        assertTrue(screen.isFinishing());
        assertEquals("Bluetooth permission required for this widget", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerToAnotherRequestLeavesItOpen() {
        Activity screen = Robolectric.buildActivity(PermissionHandlerActivity.class).setup().get();
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(code + 1, BLUETOOTH, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(screen.isFinishing());
    }
}
