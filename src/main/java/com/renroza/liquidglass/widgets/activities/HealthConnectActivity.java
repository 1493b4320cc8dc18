/*
 * Runs the Health Connect permission flow for the widgets. onCreate registers a result launcher
 * whose callback hands the granted permission set to showPermissionSummary, then branches on
 * HealthData.availability: the available case starts a coroutine on the lifecycle scope, and the
 * others show a dialog offering the Play Store. showPermissionSummary builds one dialog listing
 * the granted read types and flagging those whose store holds no data yet. In every dialog the
 * closing actions finish the activity, while the buttons that open the store or Health Connect
 * settings leave it running.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.lifecycle.LifecycleOwnerKt;

import com.renroza.liquidglass.widgets.helper.HealthData;

import java.util.ArrayList;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.PermissionRequestBlock;
import unnamed.AlertParams;
import unnamed.WidgetHelper;
import unnamed.AlertDialogBuilder;
import unnamed.BaseActivity;

/**
 * Asks Health Connect for read access and tells the user which of the widgets' data types
 * (heart rate, sleep, steps) are coming through.
 */
public final class HealthConnectActivity extends BaseActivity {
    /**
     * Read by EventRouter's permission-result case; it carries no state.
     */
    public static final int NONE = 0;

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity starts; the contract targets the Health Connect provider package.
     */
    public ActivityResultLauncher<Set<String>> permissionLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionLauncher = registerForActivityResult(
                PermissionController.createRequestPermissionResultContract("com.google.android.apps.healthdata"),
                granted -> showPermissionSummary(this, granted));

        // Any other status, such as not installed, falls through to the unavailable dialog.
        switch (HealthData.availability(this)) {
            case 3 -> requestPermissionsNow();   // SDK available
            case 2 -> showUpdateDialog();        // provider update required
            default -> showUnavailableDialog();
        }
    }

    /**
     * lifecycleScope cancels the coroutine when the activity is destroyed; DEFAULT start with an
     * empty context schedules it right away on the scope's own dispatcher.
     */
    private void requestPermissionsNow() {
        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(this),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new PermissionRequestBlock(this, null));
    }

    /**
     * Static with the activity passed in, so the launcher callback can call it. Each of the three
     * read permissions is checked on its own: a type missing from granted gets no line, while a
     * granted type whose store check returns false gets a nothing-shared-yet line and joins
     * missingApis.
     */
    public static final void showPermissionSummary(HealthConnectActivity activity, Set<String> granted) {
        ArrayList<String> missingApis = new ArrayList<>();
        StringBuilder grantedLines = new StringBuilder();

        if (granted.contains("android.permission.health.READ_HEART_RATE")) {
            boolean hasData = HealthData.storeHasHeartRate(activity);
            grantedLines.append(hasData
                        ? "•  Heart rate" + '\n'
                        : "•  Heart rate — nothing shared yet" + '\n');
            if (!hasData) missingApis.add("Heart rate");
        }
        if (granted.contains("android.permission.health.READ_SLEEP")) {
            boolean hasData = HealthData.storeHasSleep(activity);
            grantedLines.append(hasData
                        ? "•  Sleep" + '\n'
                        : "•  Sleep — nothing shared yet" + '\n');
            if (!hasData) missingApis.add("Sleep");
        }
        if (granted.contains("android.permission.health.READ_STEPS")) {
            boolean hasData = HealthData.storeHasSteps(activity);
            grantedLines.append(hasData
                        ? "•  Steps" + '\n'
                        : "•  Steps — nothing shared yet" + '\n');
            if (!hasData) missingApis.add("Steps");
        }

        // Without this permission an extra paragraph about foreground-only updates goes into the
        // message; with it the paragraph is left out.
        boolean bgGranted = granted.contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND");

        String dataStatus;
        // If none of the three types is granted, missingApis is empty too and this all-clear
        // sentence is used.
        if (missingApis.isEmpty()) {
            dataStatus = "\nEverything your widgets need is coming through.";
        } else {
            // Example: Heart rate and Steps missing gives "Heart rate and Steps are allowed, but
            // nothing has written them into…"; all three are joined as "Heart rate and Sleep and
            // Steps".
            String names = String.join(" and ", missingApis);
            String isAre = missingApis.size() > 1 ? "are" : "is";
            String them  = missingApis.size() > 1 ? "them" : "it";
            dataStatus = WidgetHelper.concatBuilderStrings(new StringBuilder("\n").append(names).append(" ").append(isAre).append(" allowed, but nothing has written "), them, " into Health Connect yet. That comes from your watch's own app.");
        }

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 0);
        AlertParams params = dialog.params;
        params.title = "Health Connect is on";
        params.message =
                "Your widgets can read:" + '\n'
                        + '\n'
                        + grantedLines
                        + (bgGranted ? "" : "\nBackground access was not allowed, so the widgets update while the app is open rather than on their own." + '\n')
                        + dataStatus;
        // Done and cancelling both finish the activity; Open Health Connect only dismisses the
        // dialog and leaves the activity behind the settings screen.
        dialog.setPositiveButton("Done", (d, which) -> {
            d.dismiss();
            activity.finish();
        });
        dialog.setNegativeButton("Open Health Connect", (d, which) -> {
            d.dismiss();
            activity.openHealthConnect();
        });
        params.cancelListener = d -> activity.finish();
        dialog.show();
    }

    private void showUpdateDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this, 0);
        AlertParams params = dialog.params;
        params.title = "Update Health Connect";
        params.message =
                "Health Connect is on this phone but is too old to share data. Updating it lets your "
                        + "heart-rate and sleep widgets read from your watch.";
        // Update keeps the activity alive behind the store; Not now and cancelling finish it.
        dialog.setPositiveButton("Update", (d, which) -> {
            d.dismiss();
            openPlayStore();
        });
        dialog.setNegativeButton("Not now", (d, which) -> {
            d.dismiss();
            finish();
        });
        params.cancelListener = d -> finish();
        dialog.show();
    }

    public final void showUnavailableDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this, 0);
        AlertParams params = dialog.params;
        params.title = "Health Connect not available";
        params.message =
                "This phone does not have Health Connect, so there is nowhere for the heart-rate and "
                        + "sleep widgets to read from. On Android 14 and newer it is built in; before that "
                        + "it is an app from Google.";
        // Getting the app leaves the activity open; Close or cancelling ends it.
        dialog.setPositiveButton("Get Health Connect", (d, which) -> {
            d.dismiss();
            openPlayStore();
        });
        dialog.setNegativeButton("Close", (d, which) -> {
            d.dismiss();
            finish();
        });
        params.cancelListener = d -> finish();
        dialog.show();
    }

    /**
     * Devices without the settings action fall back to the Play Store page; any other failure is
     * caught and ignored, so the tap then does nothing.
     */
    public final void openHealthConnect() {
        try {
            startActivity(new Intent(HealthConnectClient.getHealthConnectSettingsAction()));
        } catch (ActivityNotFoundException e) {
            openPlayStore();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries the market link restricted to the Play Store package first; if that app is absent it
     * opens the web listing in any handler, and if that also fails nothing happens.
     */
    public final void openPlayStore() {
        Uri uri = Uri.parse(
                "market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending"));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.healthdata")));
            } catch (Exception ignored) {
            }
        }
    }
}
