package com.renroza.liquidglass.widgets.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.renroza.liquidglass.widgets.R;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import unnamed.DialogDismissListener2;

/**
 * Asks before dynamic glass is turned on (it is a beta): "Turn on" runs the given action, "Not
 * now" closes the dialog (DialogDismissListener2 kind 9 hands that tap here).
 */
public final class DynamicBetaDialog {
    private DynamicBetaDialog() {
    }

    public static AppDialog confirm(Activity activity, Runnable onConfirm) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_dynamic_beta, null);
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.GlassDialog);
        builder.params.view = view;
        AppDialog dialog = builder.create();
        view.findViewById(R.id.dynamic_beta_enable).setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm.run();
        });
        view.findViewById(R.id.dynamic_beta_cancel).setOnClickListener(new DialogDismissListener2(dialog, 9));
        dialog.show();
        return dialog;
    }

    /** The cancel button gives a short press feedback, then the dialog closes. */
    public static void onCancelClick(AppDialog dialog, View button) {
        button.animate().scaleX(0.94f).scaleY(0.94f).setDuration(80L)
                .withEndAction(dialog::dismiss).start();
    }
}
