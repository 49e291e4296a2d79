package vn.dalrarix.VOALearningEnglish.util;

import java.util.HashMap;
import java.util.Map;

/** The products offered and the verified purchases owned, by product id. */
public class IabInventory {
    final Map<String, InventoryPurchase> details = new HashMap<>();
    final Map<String, IabPurchase> purchases = new HashMap<>();

    public InventoryPurchase getDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
