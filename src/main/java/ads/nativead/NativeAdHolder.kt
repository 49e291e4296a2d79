/*
 * Finds a NativeAdView in an inflated list item and registers its child asset views with it
 * (media, icon, headline, body, call to action, price, rating, store, advertiser), so a later bind
 * can fill each asset through the ad view.
 */
package ads.nativead

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import vn.dalrarix.VOALearningEnglish.R

class NativeAdHolder : EpoxyHolder() {
    var adView: NativeAdView? = null

    override fun bindView(itemView: View) {
        // The safe cast leaves adView null when the view with this id is not a NativeAdView; the
        // apply block is then skipped, and any bind that checks the holder's adView does nothing.
        adView = itemView.findViewById<View>(R.id.adView) as? NativeAdView
        adView?.apply {
            mediaView = findViewById<MediaView>(R.id.media)
            iconView = findViewById(R.id.icon)
            headlineView = findViewById(R.id.headline)
            bodyView = findViewById(R.id.body)
            callToActionView = findViewById(R.id.call_to_action)
            priceView = findViewById(R.id.price)
            starRatingView = findViewById(R.id.rating)
            storeView = findViewById(R.id.store)
            advertiserView = findViewById(R.id.advertiser)
        }
    }
}
