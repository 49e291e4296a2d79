/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.device:amazon-appstore-sdk, a billing
 * service, not rebuilt: the served jar fails Java 17 bytecode verification here).
 */
package com.amazon.device.iap.model;

public final class ProductDataResponse {
}
