/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.device:amazon-appstore-sdk, a billing
 * service, not rebuilt: the served jar fails Java 17 bytecode verification here). A purchase receipt.
 */
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }
}
