/*
 * Shows an explanatory dialog as soon as the activity is created. It names the three kinds of
 * health readings the widgets draw and says that they stay on the phone. The dialog offers a
 * privacy-policy button and a close button, and also handles being cancelled.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.BaseActivity;
import unnamed.RationaleClickListener;

/**
 * Explains which Health Connect data the widgets read: heart rate, sleep and steps.
 */
public final class HealthPermissionsRationaleActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
        // Title and message are written into the builder's shared params object before show(), so
        // the dialog that is built carries them.
        AlertParams params = builder.params;
        params.title = "Health data in your widgets";
        params.message =
                "Liquid Glass Widgets reads three things from Health Connect, and only "
                        + "to draw them on your home screen:\n\n"
                        + "•  Heart rate — the latest reading, for the heart-rate widgets.\n"
                        + "•  Sleep — last night's total and deep sleep, for the sleep widgets.\n"
                        + "•  Steps — today's count, for the step widgets.\n\n"
                        + "The numbers stay on your phone. They are not uploaded, not "
                        + "shared with anyone, and not used for anything except the widget "
                        + "you placed. You can turn any of them off again in Health "
                        + "Connect at any time.";
        // Each of the three exits gets its own listener instance, marked 0, 1 or 2, so each path
        // can be handled on its own terms.
        builder.setPositiveButton("Privacy policy", new RationaleClickListener(this, 0));
        builder.setNegativeButton("Close", new RationaleClickListener(this, 1));
        // Cancellation gets a listener too, so leaving the dialog without pressing a button still
        // goes through a handler.
        params.cancelListener = new RationaleClickListener(this, 2);
        builder.show();
    }
}
