/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.device:amazon-appstore-sdk, a billing
 * service, not rebuilt: the served jar fails Java 17 bytecode verification here).
 * There is no Amazon Appstore to talk to, so every request is answered NOT_SUPPORTED (no user, no
 * purchase, no receipts) on the main thread, to the listener registered last.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import java.util.Collections;

public final class PurchasingService {
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        answer(l -> l.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED)));
    }

    public static void purchase(String sku) {
        answer(l -> l.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.NOT_SUPPORTED, null)));
    }

    public static void getPurchaseUpdates(boolean reset) {
        answer(l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED, Collections.emptyList())));
    }

    private interface Answer {
        void deliver(PurchasingListener listener);
    }

    private static synchronized void answer(Answer answer) {
        PurchasingListener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> answer.deliver(target));
    }
}
