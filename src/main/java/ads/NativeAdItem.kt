package ads

import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * A loaded native ad and the list position it is shown at. Ads from a store (app installs) use the
 * store layout.
 */
class NativeAdItem(
    private val position: Int,
    private val headline: String?,
    private val body: String?,
    private val store: String?,
) {
    fun hasStore(): Boolean = store != null

    fun getPosition(): Int = position

    fun bindView(adView: NativeAdView) {
        (adView.headlineView as? TextView)?.text = headline
        (adView.bodyView as? TextView)?.text = body
        (adView.storeView as? TextView)?.text = store
    }
}
