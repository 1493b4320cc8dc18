package com.renroza.liquidglass.widgets.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BillingChecks;
import unnamed.BillingClientBase;
import unnamed.BillingClientBuilder;
import unnamed.BillingResponse;
import unnamed.BillingSetupListener;
import unnamed.ConsumeRequest;
import unnamed.DefaultBillingClient;
import unnamed.ExtendedBillingClient;
import unnamed.FlowUpdateParams;
import unnamed.FrozenList;
import unnamed.PendingPurchasesConfig;
import unnamed.ProductDetailsResult;
import unnamed.ProductInfo;
import unnamed.ProductParams;
import unnamed.ProductParamsBuilder;
import unnamed.ProductQuery;
import unnamed.ProductQueryBuilder;
import unnamed.ProductQueryParams;
import unnamed.ProductQueryParamsBuilder;
import unnamed.PurchaseFlowParams;
import unnamed.PurchaseRecord;
import unnamed.PurchasesListener;
import unnamed.RequirementChecks;

/**
 * Wraps a billing client for four one-time products. The "rate_app" id opens the store listing
 * instead of buying. Results go to BillingCallback.
 */
public class BillingManager implements PurchasesListener {

    private static final String TAG = "BillingManager";

    private final Context context;
    private final BillingClientBase billingClient;

    private BillingCallback billingCallback;
    private final ExecutorService executorService;

    /**
     * Set true only after a successful setup and false on disconnect. launchBillingFlow refuses
     * purchases while it is false.
     */
    private boolean isConnected = false;

    /**
     * Ids must match the products configured in the store.
     */
    private static final String PRODUCT_ID_CHOCOLATE = "rate_app";
    private static final String PRODUCT_ID_COFFEE = "d_coffee";
    private static final String PRODUCT_ID_PIZZA = "d_pizza";
    private static final String PRODUCT_ID_DINNER = "dd_dinner";

    /**
     * Most errors are delivered on the UI thread and only when the constructor's context is an
     * Activity. Launch failures are the exception: they are reported directly.
     */
    public interface BillingCallback {
        void onPurchaseComplete();
        void onPurchaseError(String error);
    }

    /**
     * Connecting starts immediately. A setup failure before setBillingCallback is called is only
     * logged.
     */
    public BillingManager(Context context) {
        this.context = context;
        this.executorService = Executors.newSingleThreadExecutor();

        BillingClientBuilder builder = new BillingClientBuilder(context);
        builder.purchasesListener = this;
        builder.enabled = true;
        builder.pendingPurchases = new PendingPurchasesConfig(18);

        // If fail returns, throw null raises a NullPointerException, so a failed check always
        // stops construction.
        if (context == null) {
            BillingChecks.fail("Please provide a valid Context.");
            throw null;
        }
        if (builder.purchasesListener == null) {
            BillingChecks.fail("Please provide a valid listener for purchases updates.");
            throw null;
        }
        if (builder.pendingPurchases == null) {
            BillingChecks.fail("Pending purchases for one-time products must be supported.");
            throw null;
        }

        DefaultBillingClient client;
        if (builder.purchasesListener != null) {
            client = builder.usesExtendedClient()
                    ? new ExtendedBillingClient(builder.pendingPurchases, context, builder.purchasesListener, builder)
                    : new DefaultBillingClient(builder.pendingPurchases, context, builder.purchasesListener, builder);
        } else {
            client = builder.usesExtendedClient()
                    ? new ExtendedBillingClient(builder.pendingPurchases, context, builder)
                    : new DefaultBillingClient(builder.pendingPurchases, context, builder);
        }
        this.billingClient = client;
        // Connecting is asynchronous; product details are queried only after a successful setup.
        connectToPlayBilling();
    }

    private void connectToPlayBilling() {
        Log.d(TAG, "Connecting to billing service...");
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResponse billingResult) {
                // Response code 0 is treated as success throughout this class.
                if (billingResult.responseCode == 0) {
                    Log.d(TAG, "Billing client connected successfully");
                    isConnected = true;
                    queryProductDetails();
                } else {
                    Log.e(TAG, "Billing client connection failed: " + billingResult.debugMessage);
                    // Notify callback on main thread if needed
                    if (billingCallback != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() ->
                                billingCallback.onPurchaseError("Failed to connect to billing service: " + billingResult.debugMessage)
                        );
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected. Attempting to reconnect...");
                // Only the flag is cleared here. Reconnecting happens on the next
                // launchBillingFlow call.
                isConnected = false;
            }
        });
    }

    private void queryProductDetails() {
        Log.d(TAG, "Querying product details...");

        List<ProductQuery> products = new ArrayList<>();

        // All four products are queried as one-time "inapp" products. This result is only logged.
        ProductQueryBuilder builder1 = new ProductQueryBuilder(1);
        builder1.productId = PRODUCT_ID_CHOCOLATE;
        builder1.productType = "inapp";
        products.add(builder1.build());

        ProductQueryBuilder builder2 = new ProductQueryBuilder(1);
        builder2.productId = PRODUCT_ID_COFFEE;
        builder2.productType = "inapp";
        products.add(builder2.build());

        ProductQueryBuilder builder3 = new ProductQueryBuilder(1);
        builder3.productId = PRODUCT_ID_PIZZA;
        builder3.productType = "inapp";
        products.add(builder3.build());

        ProductQueryBuilder builder4 = new ProductQueryBuilder(1);
        builder4.productId = PRODUCT_ID_DINNER;
        builder4.productType = "inapp";
        products.add(builder4.build());

        ProductQueryParamsBuilder paramsBuilder = new ProductQueryParamsBuilder(4);
        paramsBuilder.setProductList(products);

        if (paramsBuilder.productList != null) {
            ProductQueryParams queryProductDetailsParams = new ProductQueryParams(paramsBuilder);
            billingClient.queryProducts(queryProductDetailsParams,
                    (result, productDetailsResult) -> onProductDetailsQueried(result, productDetailsResult));
            return;
        }
        BillingChecks.fail("Product list must be set to a non empty list.");
    }

    private void onProductDetailsQueried(BillingResponse billingResult, ProductDetailsResult productDetailsResult) {
        // On success, the details list is assumed to be non-null.
        if (billingResult.responseCode == 0) {
            Log.d(TAG, "Product details query successful. Found " +
                    productDetailsResult.productDetailsList.size() + " products");
        } else {
            Log.e(TAG, "Failed to query product details: " + billingResult.debugMessage);
            // Notify callback on main thread if needed
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Failed to get product details: " + billingResult.debugMessage)
                );
            }
        }
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // Rating needs no billing connection. Without an app that handles market: links, it falls
        // back to the web listing.
        if (productId.equals(PRODUCT_ID_CHOCOLATE)) {
            // Open app store page for rating
            android.content.Intent intent = new android.content.Intent(
                    android.content.Intent.ACTION_VIEW);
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

        // The purchase is not queued. The caller gets an error and must retry once connected.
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

        // Fresh details are fetched for just this product, so only the first entry is used below.
        ProductQueryBuilder productBuilder = new ProductQueryBuilder(1);
        productBuilder.productId = productId;
        productBuilder.productType = "inapp";
        ProductQuery products = productBuilder.build();

        ProductQueryParamsBuilder paramsBuilder = new ProductQueryParamsBuilder(4);
        paramsBuilder.setProductList(List.of(products));

        if (paramsBuilder.productList != null) {
            ProductQueryParams queryProductDetailsParams = new ProductQueryParams(paramsBuilder);
            billingClient.queryProducts(queryProductDetailsParams,
                    (result, productDetailsResult) -> onProductDetailsLoaded(activity, productId, result, productDetailsResult));
            return;
        }
        BillingChecks.fail("Product list must be set to a non empty list.");
    }

    private void onProductDetailsLoaded(Activity activity, String productId,
                                        BillingResponse billingResult, ProductDetailsResult productDetailsResult) {
        List<ProductInfo> productDetailsList = productDetailsResult.productDetailsList;

        if (billingResult.responseCode == 0 && !productDetailsList.isEmpty()) {
            ProductInfo productDetails = productDetailsList.get(0);

            ProductParamsBuilder productDetailsParamsBuilder =
                    new ProductParamsBuilder(15, false);
            productDetailsParamsBuilder.productDetails = productDetails;

            // The offer token is optional and is set only when the product has one.
            if (productDetails.getOneTimeOffer() != null) {
                productDetails.getOneTimeOffer().getClass();
                String offerToken = productDetails.getOneTimeOffer().offerToken;
                if (offerToken != null) {
                    productDetailsParamsBuilder.offerToken = offerToken;
                }
            }

            if (productDetailsParamsBuilder.productDetails == null) {
                RequirementChecks.fail("ProductDetails is required for constructing ProductDetailsParams.");
                return;
            }

            List<ProductParams> productDetailsParamsList =
                    List.of(new ProductParams(productDetailsParamsBuilder));
            ArrayList<ProductParams> paramsCopy = new ArrayList<>(productDetailsParamsList);

            if (paramsCopy.isEmpty()) {
                BillingChecks.fail("Details of the products must be provided.");
                return;
            }
            for (ProductParams params : paramsCopy) {
                if (params == null) {
                    BillingChecks.fail("ProductDetailsParams cannot be null.");
                    return;
                }
            }

            PurchaseFlowParams flowParams = new PurchaseFlowParams();
            // optString returns "" for a missing key, so this is true only for a non-empty
            // "packageName".
            flowParams.hasPackageName =
                    !paramsCopy.get(0).productDetails.json.optString("packageName").isEmpty();

            // No old purchase or external transaction is set for a one-time product
            boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
            boolean noExternalTransaction = TextUtils.isEmpty(null);
            if (hasOldPurchase && !noExternalTransaction) {
                BillingChecks.fail("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                return;
            }

            flowParams.updateParams = new FlowUpdateParams(25);
            flowParams.extraParams = new ArrayList<>();
            flowParams.productParamsList = FrozenList.copyOf(paramsCopy);

            // The purchase screen is started from the activity's UI thread, whatever thread
            // delivered these details.
            activity.runOnUiThread(() -> {
                startBillingFlow(activity, flowParams);
            });

        } else {
            Log.e(TAG, "Product details not found for: " + productId);
            // Errors go to the constructor's context, not to the activity passed in.
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Product not found: " + productId)
                );
            }
        }
    }

    private void startBillingFlow(Activity activity, PurchaseFlowParams flowParams) {
        // Runs on the UI thread, so the callback is invoked directly.
        BillingResponse responseCode = billingClient.launchFlow(activity, flowParams);

        if (responseCode.responseCode != 0) {
            Log.e(TAG, "Failed to launch billing flow: " + responseCode.debugMessage);
            if (billingCallback != null) {
                billingCallback.onPurchaseError("Failed to start purchase: " + responseCode.debugMessage);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResponse billingResult,
                                   List<PurchaseRecord> purchases) {
        Log.d(TAG, "Purchases updated. Response code: " + billingResult.responseCode);

        // A success code with a null list falls through to the error branch.
        if (billingResult.responseCode == 0 && purchases != null) {
            for (PurchaseRecord purchase : purchases) {
                // Every reported purchase is consumed, so each product can be bought again.
                handlePurchase(purchase);
            }
        } else if (billingResult.responseCode == 1) {
            Log.d(TAG, "Purchase cancelled by user");
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Purchase cancelled")
                );
            }
        } else {
            Log.e(TAG, "Purchase failed: " + billingResult.debugMessage);
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() ->
                        billingCallback.onPurchaseError("Error processing purchase: " + billingResult.debugMessage)
                );
            }
        }
    }

    private void handlePurchase(PurchaseRecord purchase) {
        List<String> purchasedProducts = new ArrayList<>();
        JSONObject purchaseJson = purchase.json;
        // A "productIds" array is preferred, with "productId" as the fallback. The ids are only
        // logged.
        if (purchaseJson.has("productIds")) {
            JSONArray productIds = purchaseJson.optJSONArray("productIds");
            if (productIds != null) {
                for (int i = 0; i < productIds.length(); i++) {
                    purchasedProducts.add(productIds.optString(i));
                }
            }
        } else if (purchaseJson.has("productId")) {
            purchasedProducts.add(purchaseJson.optString("productId"));
        }
        Log.d(TAG, "Handling purchase: " + purchasedProducts);

        // Purchases with purchaseState 4 are neither consumed nor reported. A missing state counts
        // as 1.
        if (purchaseJson.optInt("purchaseState", 1) != 4) {
            // Uses "token", else "purchaseToken", else an empty string.
            String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
            if (purchaseToken != null) {
                ConsumeRequest consumeRequest = new ConsumeRequest(9);
                consumeRequest.purchaseToken = purchaseToken;
                // Each consumed purchase triggers its own onPurchaseComplete, so several purchases
                // in one update mean several calls.
                billingClient.consume((billingResult, token) -> {
                    if (billingResult.responseCode == 0) {
                        Log.d(TAG, "Purchase consumed successfully");
                        if (billingCallback != null && context instanceof Activity) {
                            ((Activity) context).runOnUiThread(() ->
                                    billingCallback.onPurchaseComplete()
                            );
                        }
                    } else {
                        Log.e(TAG, "Error consuming purchase: " + billingResult.debugMessage);
                        if (billingCallback != null && context instanceof Activity) {
                            ((Activity) context).runOnUiThread(() ->
                                    billingCallback.onPurchaseError("Error processing purchase: " + billingResult.debugMessage)
                            );
                        }
                    }
                }, consumeRequest);
                return;
            }
            BillingChecks.fail("Purchase token must be set");
        }
    }

    /**
     * Replaces any earlier callback; passing null stops notifications.
     */
    public void setBillingCallback(BillingCallback callback) {
        this.billingCallback = callback;
    }

    /**
     * Ends the billing connection and shuts down the executor.
     */
    public void destroy() {
        Log.d(TAG, "Destroying billing manager");
        if (billingClient != null) {
            billingClient.endConnection();
        }
        executorService.shutdown();
    }
}
