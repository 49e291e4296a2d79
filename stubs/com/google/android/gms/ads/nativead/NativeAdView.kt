// Stand-in for the Google Mobile Ads SDK's NativeAdView (ads services are not rebuilt): a
// FrameLayout holding the asset views an ad is bound to.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var iconView: View? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var storeView: View? = null
    var advertiserView: View? = null
}
