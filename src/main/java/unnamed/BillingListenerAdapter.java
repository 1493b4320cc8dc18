package unnamed;

import com.renroza.liquidglass.widgets.helper.BillingManager;

/**
 * Adapts billing callbacks to BillingManager's static handlers, bound to one manager instance.
 */
public final class BillingListenerAdapter implements ProductDetailsListener {
    public final BillingManager manager;

    public BillingListenerAdapter(BillingManager billingManager) {
        this.manager = billingManager;
    }

    @Override
    public void onProductDetailsResult(BillingOutcome billingResult, ItemsHolder details) {
        BillingManager.onProductDetailsQueried(this.manager, billingResult, details);
    }

    /**
     * Forwards the result and message to BillingManager.onPurchaseConsumed.
     */
    public void onPurchaseFailed(BillingOutcome billingResult, String message) {
        BillingManager.onPurchaseConsumed(this.manager, billingResult, message);
    }
}
