/*
 * Wraps Play Billing for in-app products behind callback interfaces. startSetup connects the
 * client, queryInventoryAsync reads owned purchases and can also fetch product details, and
 * launchPurchaseFlow buys a product whose details an earlier query cached. The asyncInProgress
 * flag lets one query or purchase run at a time, and a second call gets a busy result at once. The
 * busy and launch-failure results come back synchronously on the caller's thread; the other
 * results are posted to the main thread.
 */
package vn.dalrarix.VOALearningEnglish.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app purchases of the older screens on the app's one billing library (Play Billing): set up,
 * inventory (prices and owned products), purchase flow. A purchase counts only when its signature
 * verifies against the app's licence key; listeners are called on the main thread.
 */
public class BillingHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, IabInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, IabPurchase purchase);
    }

    private final Context context;
    private final String signatureBase64;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Product details merged in by each finished query, so a query with querySkuDetails true must
     * come before launchPurchaseFlow can find a product.
     */
    private final IabInventory knownProducts = new IabInventory();
    private BillingClient client;
    /**
     * Set when a query or purchase starts. It is cleared on the main thread when the result is
     * posted, at once when a purchase cannot launch, or by endAsyncOperation.
     */
    private boolean asyncInProgress;
    /**
     * The listener of the purchase in flight. onPurchasesUpdated takes it and clears it, so one
     * update reaches it once.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept so that the helper holds no activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * Must run first, because the other methods use the client built here.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        client = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this::onPurchasesUpdated)
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup outcome reaches the listener on the main thread as an IabResult with
                // the library's response code.
                mainHandler.post(() -> listener.onIabSetupFinished(toResult(billingResult)));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * With querySkuDetails false the inventory has only owned purchases. With true and skus [a,
     * b], it also holds details for whichever of a and b Play returns.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        if (asyncInProgress) {
            listener.onQueryInventoryFinished(busy(), null);
            return;
        }
        asyncInProgress = true;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        client.queryPurchasesAsync(params, (billingResult, purchases) -> {
            IabInventory inventory = new IabInventory();
            for (Purchase purchase : purchases) {
                // Pending or unverified purchases are skipped, so hasPurchase reports only owned,
                // signed products. A purchase covering several products is stored under each
                // product id.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !verify(purchase)) continue;
                for (String sku : purchase.getProducts()) inventory.purchases.put(sku, new IabPurchase(purchase));
            }
            // If the purchase query failed, or details were not requested, the inventory is
            // reported as it stands with this result.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || !querySkuDetails) {
                finishQuery(listener, toResult(billingResult), inventory);
                return;
            }
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String sku : skus) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
            }
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                    (detailsResult, details) -> {
                        for (ProductDetails productDetails : details.getProductDetailsList()) {
                            inventory.details.put(productDetails.getProductId(), new InventoryPurchase(productDetails));
                        }
                        // The reported result is the details query's result; the purchase query
                        // was OK to reach this point.
                        finishQuery(listener, toResult(detailsResult), inventory);
                    });
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (asyncInProgress) {
            listener.onIabPurchaseFinished(busy(), null);
            return;
        }
        // A product with no cached details is never launched and fails with ITEM_UNAVAILABLE.
        InventoryPurchase product = knownProducts.getDetails(sku);
        BillingResult billingResult;
        if (product == null) {
            billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("No price known for " + sku).build();
        } else {
            // The flag and listener are set before the launch so that the later purchase update
            // finds them.
            asyncInProgress = true;
            purchaseListener = listener;
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.details).build()))
                    .build();
            billingResult = client.launchBillingFlow(activity, params);
        }
        // On a non-OK launch the caller is told at once and the helper is freed. On OK, the result
        // arrives later through onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            asyncInProgress = false;
            purchaseListener = null;
            listener.onIabPurchaseFinished(toResult(billingResult), null);
        }
    }

    /** Play Billing hands purchase results to its listener, not to the activity. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void endAsyncOperation() {
        // Clears the busy flag without reporting anything; a pending purchase listener stays set.
        asyncInProgress = false;
    }

    public void dispose() {
        // A purchase update arriving after this finds no listener. Since the client is null,
        // startSetup must run again before any other call.
        purchaseListener = null;
        if (client != null) client.endConnection();
        client = null;
    }

    private void finishQuery(QueryInventoryFinishedListener listener, IabResult result, IabInventory inventory) {
        // Merging the details before calling the listener lets the listener launch a purchase
        // right away. The flag is cleared on the same thread as the purchase path uses.
        mainHandler.post(() -> {
            asyncInProgress = false;
            knownProducts.details.putAll(inventory.details);
            listener.onQueryInventoryFinished(result, inventory);
        });
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        IabPurchase verified = null;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // The same filter as the inventory query applies: pending or unsigned purchases
                // are neither reported nor acknowledged.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !verify(purchase)) continue;
                verified = new IabPurchase(purchase);
                if (!purchase.isAcknowledged()) {
                    client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
            }
        }
        // An OK response with no verified purchase becomes ERROR, so success always comes with a
        // purchase. A failure such as USER_CANCELED passes through with a null purchase, and if
        // several purchases verify, the last one is reported.
        IabResult result = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && verified == null
                ? new IabResult(BillingClient.BillingResponseCode.ERROR, "Purchase signature verification failed")
                : toResult(billingResult);
        IabPurchase purchase = verified;
        mainHandler.post(() -> {
            OnIabPurchaseFinishedListener listener = purchaseListener;
            purchaseListener = null;
            asyncInProgress = false;
            if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        });
    }

    /** True when the purchase data is signed with the app's licence key. */
    private boolean verify(Purchase purchase) {
        // With no key, no purchase verifies.
        if (signatureBase64 == null || signatureBase64.isEmpty()) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            // The base64 X.509 public key checks the purchase's original JSON against its base64
            // signature.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            // A malformed key, a malformed signature or a crypto failure counts as unverified.
            return false;
        }
    }

    private static IabResult busy() {
        return new IabResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Another billing operation is in progress");
    }

    private static IabResult toResult(BillingResult billingResult) {
        // The response code is kept as it is, so IabResult.isSuccess holds exactly for OK, which
        // is 0.
        return new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }
}
