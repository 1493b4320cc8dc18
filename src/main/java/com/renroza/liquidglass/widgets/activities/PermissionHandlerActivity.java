/*
 * Asks for the Bluetooth connect permission and closes once the answer arrives. On a grant it
 * refreshes every widget through WidgetUpdater and confirms with a toast; on a denial it only
 * shows a toast.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

import unnamed.BaseActivity;
import unnamed.PermissionChecker;

public class PermissionHandlerActivity extends BaseActivity {

    /**
     * Tags the request so the result callback can tell this answer apart from others.
     */
    private static final int REQUEST_CODE_BLUETOOTH = 2001;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        String[] perms;

        perms = new String[]{Manifest.permission.BLUETOOTH_CONNECT};

        PermissionChecker.request(this, perms, REQUEST_CODE_BLUETOOTH);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_BLUETOOTH) {
            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WidgetUpdater.updateAllWidgets(this);
                Toast.makeText(this, "Bluetooth permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Bluetooth permission required for this widget", Toast.LENGTH_SHORT).show();
            }

            // Runs for both outcomes, but only for this request code; results under any other code
            // leave the activity open.
            finish();
        }
    }

}
