package com.renroza.liquidglass.widgets.helper;

import com.android.billingclient.api.BillingResult;

/**
 * Runnable that hands the captured manager and callback to reportSetupFailure on whichever thread
 * runs it.
 */
public final class BillingCallbackTask implements Runnable {
    public final BillingManager$1 billingManager;
    public final BillingResult callback;

    public BillingCallbackTask(final BillingManager$1 billingManager, final BillingResult callback) {
        this.billingManager = billingManager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BillingManager$1.reportSetupFailure(this.billingManager, this.callback);
    }
}
