package vn.dalrarix.VOALearningEnglish;

import app.di.BillingProducts;

/** Product ids of the older screens' VIP purchase: the app's one VIP product in both stores. */
public class AppConstants {
    public static String getGoogleSku() {
        return BillingProducts.INSTANCE.vipProductId();
    }

    public static String getAmazonSku() {
        return BillingProducts.INSTANCE.vipProductId();
    }
}
