/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, in its older form with the error code
 * (ads services are not rebuilt).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
