package com.renroza.liquidglass.widgets.helper;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * BillingManager's connection listener (its first anonymous class, hence the name): a successful
 * setup marks the manager connected and queries the products; a failed one is reported to the
 * manager's callback on the UI thread (BillingCallbackTask) when the context is an Activity; a
 * disconnect only clears the flag, reconnecting waits for the next launchBillingFlow.
 */
final class BillingManager$1 implements BillingClientStateListener {
    private static final String TAG = "BillingManager";

    final BillingManager manager;

    BillingManager$1(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is treated as success throughout BillingManager.
        if (billingResult.getResponseCode() == 0) {
            Log.d(TAG, "Billing client connected successfully");
            manager.isConnected = true;
            manager.queryProductDetails();
        } else {
            Log.e(TAG, "Billing client connection failed: " + billingResult.getDebugMessage());
            // Notify callback on main thread if needed
            if (manager.billingCallback != null && manager.context instanceof Activity) {
                ((Activity) manager.context).runOnUiThread(new BillingCallbackTask(this, billingResult));
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "Billing service disconnected. Attempting to reconnect...");
        manager.isConnected = false;
    }

    /**
     * Tells the manager's callback that connecting failed (BillingCallbackTask, on the UI thread);
     * the callback must be set.
     */
    public static void reportSetupFailure(BillingManager$1 listener, BillingResult billingResult) {
        listener.manager.billingCallback.onPurchaseError(
                "Failed to connect to billing service: " + billingResult.getDebugMessage());
    }
}
