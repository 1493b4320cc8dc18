/*
 * Wraps Google Play Billing for four one-time (INAPP) products, one of which opens the app's store
 * page instead of being sold. The constructor builds the client and starts connecting at once. A
 * purchase runs from launchBillingFlow to an async details query for that one product, then
 * startBillingFlow on the UI thread, then onPurchasesUpdated, then consumeAsync for each
 * non-pending purchase. Its answer in onPurchaseConsumed ends in onPurchaseComplete or
 * onPurchaseError on the registered callback. Most reports are posted with runOnUiThread and
 * happen only when the stored context is an Activity.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Opens the store page for the rating id and, when it is an Activity, is the thread target for
     * most callback reports.
     */
    final Context context;
    private final BillingClient billingClient;

    /**
     * Null until setBillingCallback; every path that posts a report checks it first. The static
     * report methods read it when they run.
     */
    BillingCallback billingCallback;
    private final ExecutorService executorService;

    /**
     * Starts false; while it is false launchBillingFlow starts a new connection and reports an
     * error instead of querying.
     */
    boolean isConnected = false;

    /**
     * This id is never bought: launchBillingFlow sends it to the store page, though
     * queryProductDetails still asks for its details.
     */
    private static final String PRODUCT_ID_CHOCOLATE = "rate_app";
    private static final String PRODUCT_ID_COFFEE = "d_coffee";
    private static final String PRODUCT_ID_PIZZA = "d_pizza";
    private static final String PRODUCT_ID_DINNER = "dd_dinner";

    public interface BillingCallback {
        void onPurchaseComplete();
        void onPurchaseError(String error);
    }

    public BillingManager(Context context) {
        this.context = context;
        this.executorService = Executors.newSingleThreadExecutor();

        // The builder rejects a null context or listener; pending purchases are enabled for the
        // one-time products.
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Connecting is async and isConnected starts false, so a purchase launched right after
        // construction can still be refused.
        connectToPlayBilling();
    }

    private void connectToPlayBilling() {
        Log.d(TAG, "Connecting to billing service...");
        // Each call hands startConnection a new listener holding this manager. launchBillingFlow
        // calls this again whenever it finds the client disconnected.
        billingClient.startConnection(new BillingManager$1(this));
    }

    /**
     * Asks for all four ids in one async request. The answer is only logged or, on failure,
     * reported; the returned list is not kept anywhere.
     */
    void queryProductDetails() {
        Log.d(TAG, "Querying product details...");

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String productId : new String[]{PRODUCT_ID_CHOCOLATE, PRODUCT_ID_COFFEE, PRODUCT_ID_PIZZA, PRODUCT_ID_DINNER}) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (result, productDetailsList) -> onProductDetailsQueried(result, productDetailsList));
    }

    private void onProductDetailsQueried(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // 0 is the library's OK code. A successful answer with fewer than four products is only
        // logged with its count, not reported.
        if (billingResult.getResponseCode() == 0) {
            Log.d(TAG, "Product details query successful. Found " +
                    productDetailsList.size() + " products");
        } else {
            Log.e(TAG, "Failed to query product details: " + billingResult.getDebugMessage());
            // Notify callback on main thread if needed
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> reportProductDetailsFailure(this, billingResult));
            }
        }
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // productId must be non-null, since equals is called on it. The rating id never reaches
        // Play Billing, so it works even while disconnected.
        if (productId.equals(PRODUCT_ID_CHOCOLATE)) {
            // Open app store page for rating
            android.content.Intent intent = new android.content.Intent(
                    android.content.Intent.ACTION_VIEW);
            // The market scheme targets the Play Store app. If no activity handles it, the same
            // listing is opened as an https page.
            intent.setData(android.net.Uri.parse("market://details?id=" +
                    context.getPackageName()));
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                intent.setData(android.net.Uri.parse(
                        "https://play.google.com/store/apps/details?id=" +
                                context.getPackageName()));
                context.startActivity(intent);
            }
            return;
        }

        // The purchase is not queued: a new connection attempt starts and the caller must launch
        // the flow again later.
        if (!isConnected) {
            Log.e(TAG, "Billing client not connected. Attempting to reconnect...");
            connectToPlayBilling();
            // Notify callback on main thread if needed
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Billing service not connected. Please try again.")
                );
            }
            return;
        }

        Log.d(TAG, "Launching billing flow for product: " + productId);

        // Details are fetched fresh for each purchase, because the answer from queryProductDetails
        // is not stored.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(List.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (result, productDetailsList) -> onProductDetailsLoaded(activity, productId, result, productDetailsList));
    }

    private void onProductDetailsLoaded(Activity activity, String productId,
                                        BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // OK with an empty list means Play knows no such id, and it is reported as not found. Only
        // the first entry is used, since exactly one id was requested.
        if (billingResult.getResponseCode() == 0 && !productDetailsList.isEmpty()) {
            ProductDetails productDetails = productDetailsList.get(0);

            // One-time products need no offer token; the product details are all the flow needs.
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Posted to the UI thread of the activity passed in, not the stored context, so the
            // flow can start even when the manager was built with a non-Activity context.
            activity.runOnUiThread(() -> {
                startBillingFlow(activity, flowParams);
            });

        } else {
            Log.e(TAG, "Product details not found for: " + productId);
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Product not found: " + productId)
                );
            }
        }
    }

    /**
     * The result only says whether the purchase screen opened; the purchase outcome arrives later
     * in onPurchasesUpdated. A failure is reported on the caller's thread, without the
     * Activity-context check used by the other reports.
     */
    public void startBillingFlow(Activity activity, BillingFlowParams flowParams) {
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);

        if (responseCode.getResponseCode() != 0) {
            Log.e(TAG, "Failed to launch billing flow: " + responseCode.getDebugMessage());
            if (billingCallback != null) {
                billingCallback.onPurchaseError("Failed to start purchase: " + responseCode.getDebugMessage());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        Log.d(TAG, "Purchases updated. Response code: " + billingResult.getResponseCode());

        // Code 1 is USER_CANCELED. OK with a null purchase list matches neither of the first two
        // branches, so it is logged and reported as a failure.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.d(TAG, "Purchase cancelled by user");
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Purchase cancelled")
                );
            }
        } else {
            Log.e(TAG, "Purchase failed: " + billingResult.getDebugMessage());
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> reportPurchaseUpdateError(this, billingResult));
            }
        }
    }

    /**
     * Runs once for each purchase in an update; the callback hears nothing here, only after
     * consuming.
     */
    private void handlePurchase(Purchase purchase) {
        // The product ids are only logged.
        List<String> purchasedProducts = new ArrayList<>(purchase.getProducts());
        Log.d(TAG, "Handling purchase: " + purchasedProducts);

        // Pending purchases are neither consumed nor reported.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            // Consuming every non-pending purchase makes the same product buyable again.
            // Completion is signalled only when consumeAsync answers in onPurchaseConsumed.
            String purchaseToken = purchase.getPurchaseToken();
            if (purchaseToken != null) {
                ConsumeParams consumeRequest = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(consumeRequest, (billingResult, token) -> onPurchaseConsumed(this, billingResult, token));
            }
        }
    }

    /**
     * The reporting lambdas read the field when they run, so replacing the callback also redirects
     * reports for requests already in flight.
     */
    public void setBillingCallback(BillingCallback callback) {
        this.billingCallback = callback;
    }

    /**
     * The product-details answer of queryProductDetails (BillingListenerAdapter): only logged, or
     * reported to the callback when the query failed.
     */
    public static void onProductDetailsQueried(BillingManager manager, BillingResult billingResult,
                                               List<ProductDetails> productDetailsList) {
        // Static bridge that forwards a details answer to the private instance handler of the same
        // name.
        manager.onProductDetailsQueried(billingResult, productDetailsList);
    }

    /**
     * The consume answer for one purchase (BillingListenerAdapter): a consumed purchase completes
     * on the UI thread, a failed one is reported there; both only when the context is an Activity.
     */
    public static void onPurchaseConsumed(BillingManager manager, BillingResult billingResult, String token) {
        // Success tells the callback only that a purchase completed, not which product or token it
        // was.
        if (billingResult.getResponseCode() == 0) {
            Log.d(TAG, "Purchase consumed successfully");
            if (manager.billingCallback != null && manager.context instanceof Activity) {
                ((Activity) manager.context).runOnUiThread(() ->
                        manager.billingCallback.onPurchaseComplete()
                );
            }
        } else {
            Log.e(TAG, "Error consuming purchase: " + billingResult.getDebugMessage());
            if (manager.billingCallback != null && manager.context instanceof Activity) {
                ((Activity) manager.context).runOnUiThread(() -> reportPurchaseProcessingError(manager, billingResult));
            }
        }
    }

    /**
     * Tells the callback that a purchase update failed (BillingTaskRunnable kind 0, run on the UI
     * thread); the callback must be set.
     */
    public static void reportPurchaseUpdateError(BillingManager manager, BillingResult billingResult) {
        // Uses the same wording as reportPurchaseProcessingError, so the callback cannot tell an
        // update failure from a consume failure.
        manager.billingCallback.onPurchaseError("Error processing purchase: " + billingResult.getDebugMessage());
    }

    /**
     * Tells the callback that consuming a purchase failed (BillingTaskRunnable kind 1, run on the
     * UI thread); the callback must be set.
     */
    public static void reportPurchaseProcessingError(BillingManager manager, BillingResult billingResult) {
        manager.billingCallback.onPurchaseError("Error processing purchase: " + billingResult.getDebugMessage());
    }

    /**
     * Tells the callback that the product-details query failed (BillingTaskRunnable's other kinds,
     * run on the UI thread); the callback must be set.
     */
    public static void reportProductDetailsFailure(BillingManager manager, BillingResult billingResult) {
        manager.billingCallback.onPurchaseError("Failed to get product details: " + billingResult.getDebugMessage());
    }

    /**
     * Tells the callback that the product to buy was not found (DispatchRunnable2 kind 5, run on
     * the UI thread); the callback must be set.
     */
    public static void reportProductNotFound(BillingManager manager, String productId) {
        manager.billingCallback.onPurchaseError("Product not found: " + productId);
    }

    /**
     * Call when the owner is finished: it closes the client connection and shuts down the
     * single-thread executor so its thread can end.
     */
    public void destroy() {
        Log.d(TAG, "Destroying billing manager");
        if (billingClient != null) {
            billingClient.endConnection();
        }
        executorService.shutdown();
    }
}
