/*
 * Carries a BillingResult to one of three static BillingManager error reports, to be run later,
 * for example on another thread. taskType picks the report: 0 is the purchase update error, 1 is
 * the purchase processing error, and any other value is the product details failure.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.renroza.liquidglass.widgets.helper.BillingManager;

public final class BillingTaskRunnable implements Runnable {
    public final int taskType;
    public final BillingManager manager;
    public final BillingResult item;

    public BillingTaskRunnable(BillingManager manager, BillingResult item, int taskType) {
        this.taskType = taskType;
        this.manager = manager;
        this.item = item;
    }

    @Override
    public final void run() {
        int id = taskType;
        BillingResult item = this.item;
        BillingManager manager = this.manager;
        switch (id) {
            case 0:
                BillingManager.reportPurchaseUpdateError(manager, item);
                break;
            case 1:
                BillingManager.reportPurchaseProcessingError(manager, item);
                break;
            default:
                BillingManager.reportProductDetailsFailure(manager, item);
                break;
        }
    }
}
