/*
 * Shows a non-cancelable dialog with a custom layout and agree and decline buttons, and passes the
 * choice to the caller's callbacks. show inflates the layout and builds the dialog through
 * AlertDialogBuilder, with the view set in its params. It wires each button to a handler that
 * dismisses first and then runs the callback, and adds a cancel listener as well. Any exception
 * during setup is swallowed, so a failure shows nothing and runs neither callback.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renroza.liquidglass.widgets.R;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.AppDialog;

public final class AccessibilityDisclosure {

    private AccessibilityDisclosure() {
    }

    /**
     * Errors from dismiss are ignored, so the callback that follows still runs.
     */
    private static void dismiss(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private static void handleAgree(AppDialog dialog, Runnable onAgree, View view) {
        dismiss(dialog);
        onAgree.run();
    }

    private static void handleDecline(AppDialog dialog, Runnable onDecline, View view) {
        dismiss(dialog);
        if (onDecline != null) onDecline.run();
    }

    /**
     * No dismiss here because a cancel already closes the dialog; a null onDecline is skipped.
     */
    private static void handleCancel(Runnable onDecline, DialogInterface dialog) {
        if (onDecline != null) onDecline.run();
    }

    public static void show(Context context, Runnable onAgree, Runnable onDecline) {
        // onAgree is required and onDecline is optional; a missing context or onAgree shows
        // nothing.
        if (context == null || onAgree == null) return;
        try {
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_accessibility_disclosure, null);
            AlertDialogBuilder builder = new AlertDialogBuilder(context, 0);
        
            AlertParams params = builder.params;
            params.view = content;     
            params.cancelable = false;
            AppDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;

            }

            content.findViewById(R.id.a11y_disclosure_agree).setOnClickListener(v -> {
                handleAgree(dialog, onAgree, v);
            });
            content.findViewById(R.id.a11y_disclosure_decline).setOnClickListener(v -> {
                handleDecline(dialog, onDecline, v);
            });
            dialog.setOnCancelListener(d -> {
                handleCancel(onDecline, d);
            });

            dialog.show();
            // Width is set after show() so it applies to the window that is now shown: 88% of the
            // screen width, for example 1080 px gives 950 px.
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);
                window.setAttributes(lp);
            }
        } catch (Exception ignored) {
        }
    }
}
