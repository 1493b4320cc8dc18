/*
 * Bridges billing callbacks into a BillingManager: each callback is handed, with the manager the
 * adapter was built with, to one of the manager's static handlers, so the adapter keeps no state
 * beyond that reference.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.renroza.liquidglass.widgets.helper.BillingManager;

import java.util.List;

public final class BillingListenerAdapter implements ProductDetailsResponseListener {
    public final BillingManager manager;

    public BillingListenerAdapter(BillingManager billingManager) {
        this.manager = billingManager;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {
        BillingManager.onProductDetailsQueried(this.manager, billingResult, details);
    }

    /**
     * The result and message are passed on unchanged.
     */
    public void onPurchaseFailed(BillingResult billingResult, String message) {
        BillingManager.onPurchaseConsumed(this.manager, billingResult, message);
    }
}
