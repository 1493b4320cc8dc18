/*
 * Builds rounded Material alert dialogs for permission prompts. The public showDialog takes button
 * labels from the caller. The private overload, used by the three permission prompts, adds an icon
 * and fixed "Open Settings"/"Cancel" buttons. In both, the positive button dismisses and then runs
 * the callback, and the negative button only dismisses. When shown, the message view gets 1.2x
 * line spacing and 20 px more top and bottom padding.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.AppDialog;

public class PermissionDialogHelper {

    public static void showDialog(Context context, String title, String message,
                                  String positiveButton, String negativeButton,
                                  Runnable onPositiveClick) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context, R.style.MaterialAlertDialog_Rounded);
        AlertParams params = builder.params;
        params.title = title;
        params.message = message;
        builder.setPositiveButton(positiveButton, (d, w) -> runAndDismiss(onPositiveClick, d, w));
        builder.setNegativeButton(negativeButton, PermissionDialogHelper::dismissDialog);

        AppDialog dialog = builder.create();
        // The show listener is set before show() so the message view is adjusted once it exists.
        dialog.setOnShowListener(dialog1 -> padMessageTextOnShow(dialog, dialog1));
        dialog.show();
    }

    public static void dismissDialog(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed before the action runs, so it is closed even if the action throws.
     */
    private static void runAndDismiss(Runnable action, android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
        action.run();
    }

    private static void padMessageTextOnShow(AppDialog alertDialog, DialogInterface dialog) {
        // The message view is looked up by the framework id and can be null, so styling is skipped
        // in that case.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setLineSpacing(0, 1.2f);
            // The 20 is added in raw pixels to the existing padding, so the visual size depends on
            // screen density.
            textView.setPadding(
                    textView.getPaddingLeft(),
                    textView.getPaddingTop() + 20,
                    textView.getPaddingRight(),
                    textView.getPaddingBottom() + 20
            );
        }
    }

    // For music permission
    public static void showMusicPermissionDialog(Context context, Runnable onOkClick) {
        // The callback runs from the "Open Settings" button; "Cancel" only dismisses.
        showDialog(context, "Music Permission Required",
                "This widget needs notification access to control music playback and show music information. \n\nPlease enable the notification listener permission in Settings.",
                R.drawable.ic_music, onOkClick);
    }

    // For app usage permission
    public static void showAppUsageSettingDialog(Context context, Runnable onNegativeClick) {
        // onNegativeClick is wired to the positive "Open Settings" button here, like the other
        // prompts' callbacks.
        showDialog(context, "App Usage Access Required",
                "This widget needs App Usage Access to display your screen time and monitor app usage. With this permission, you can track how much time you spend using your phone.\n\nPlease enable App Usage Access in Settings.",
                R.drawable.clock, onNegativeClick);
    }

    /** Explains why background location is needed before handing the user off to Settings. */
    public static void showBackgroundLocationDialog(Context context, Runnable onSettingsClick) {
        showDialog(context, "Background Location Permission",
                "This widget needs background location access to provide accurate weather and location data. \n\nPlease select \"Allow all the time\" in the next screen for the best experience.",
                R.drawable.ic_location_permission, onSettingsClick);
    }

    /**
     * Unlike the public overload, this sets an icon and uses fixed button labels.
     */
    private static void showDialog(Context context, String title, String message, int icon, Runnable onOkClick) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context, R.style.MaterialAlertDialog_Rounded);
        AlertParams params = builder.params;
        params.title = title;
        params.message = message;
        params.iconId = icon;
        builder.setPositiveButton("Open Settings", (dialog, which) -> {
            dialog.dismiss();
            onOkClick.run();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AppDialog dialog = builder.create();

        // Apply padding when dialog shows
        dialog.setOnShowListener(dialogInterface -> {
            android.widget.TextView messageView =
                    dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                // Increase line spacing
                messageView.setLineSpacing(0, 1.2f);

                // Add padding
                messageView.setPadding(
                        messageView.getPaddingLeft(),
                        messageView.getPaddingTop() + 20,
                        messageView.getPaddingRight(),
                        messageView.getPaddingBottom() + 20
                );
            }
        });
        dialog.show();
    }
}
