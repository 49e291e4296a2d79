package vn.dalrarix.VOALearningEnglish.util;

import com.android.billingclient.api.ProductDetails;

/** A product offered for sale, as Play Billing describes it. */
public class InventoryPurchase {
    final ProductDetails details;

    InventoryPurchase(ProductDetails details) {
        this.details = details;
    }

    /** The formatted price of the one-time purchase, or null when none is offered. */
    public String getPrice() {
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return offer == null ? null : offer.getFormattedPrice();
    }
}
