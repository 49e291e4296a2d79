package vn.dalrarix.VOALearningEnglish.util;

import com.android.billingclient.api.Purchase;

/** A purchase whose signature BillingHelper has verified. */
public class IabPurchase {
    private final Purchase purchase;

    IabPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }
}
