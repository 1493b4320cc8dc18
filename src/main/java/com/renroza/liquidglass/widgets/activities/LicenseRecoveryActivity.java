/*
 * Shows a progress screen while a fresh license check runs in background work, and switches to a
 * failure screen with retry and secondary buttons. The screen is driven by an observer on the
 * work's LiveData status, not by polling. onCreate shows the checking state before it forces the
 * recheck, so the screen never sits empty while the work starts.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.LicenseCheckWorker;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.RecoveryClickListener;
import unnamed.StatusObserver;

public class LicenseRecoveryActivity extends BaseActivity {

    public CircularProgressIndicator progressIndicator;
    public TextView titleView;
    public TextView messageView;
    public MaterialButton retryButton;
    public MaterialButton secondaryButton;

    public boolean checking;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The edge-to-edge setup runs before super.onCreate and before any view exists.
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);

        // Dynamic colours are applied before setContentView so that the inflated views take the
        // wallpaper-based palette; applied later, they would keep the default theme.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("material_you", false)) {
            DynamicColors.applyToActivityIfAvailable(this, new DynamicColorsOptions.Builder().build());
        }

        setContentView(R.layout.activity_license_recovery);

        progressIndicator = findViewById(R.id.licenseProgress);
        titleView = findViewById(R.id.licenseTitle);
        messageView = findViewById(R.id.licenseMessage);
        retryButton = findViewById(R.id.licensePrimaryButton);
        secondaryButton = findViewById(R.id.licenseSecondaryButton);

        // The secondary button's listener is set once here, while the retry listener is attached
        // in showFailed.
        secondaryButton.setOnClickListener(new RecoveryClickListener(this, 0));

        checking = false;
        // The progress state goes up before the recheck starts, so the user sees it from the first
        // frame.
        showChecking();
        LicenseState.forceRecheck(this);

        // Observe the work info of the background work so the screen follows the license check.
        // WorkManager re-runs its query whenever the work's tables change, so status updates
        // reach the screen without polling.
        // Observed with this activity as lifecycle owner, so updates stop when it is destroyed.
        LicenseCheckWorker.workInfos(this).observe(this, new StatusObserver(2, this));
    }

    /**
     * Hides both buttons, so nothing can be pressed while a check is pending.
     */
    public final void showChecking() {
        checking = false;
        progressIndicator.setVisibility(View.VISIBLE);
        titleView.setText(R.string.license_checking_title);
        messageView.setText(R.string.license_checking_message);
        retryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * Shows the failure state. The progress indicator is hidden and both buttons become visible.
     */
    public final void showFailed() {
        progressIndicator.setVisibility(View.GONE);
        titleView.setText(R.string.license_failed_title);
        messageView.setText(R.string.license_failed_message);
        retryButton.setText(R.string.license_try_again);
        retryButton.setVisibility(View.VISIBLE);

        // The retry listener is attached each time the failure state is shown, replacing any
        // earlier one.
        retryButton.setOnClickListener(new RecoveryClickListener(this, 1));

        secondaryButton.setVisibility(View.VISIBLE);
    }
}
