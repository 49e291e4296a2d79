/*
 * Binds an ads.NativeAdItem onto the ad view found by NativeAdHolder; the small and large variants
 * add no behavior of their own.
 */
package ads.nativead

import ads.NativeAdItem as NativeAdvancedItem
import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class NativeAdItem : EpoxyModelWithHolder<NativeAdHolder>() {
    lateinit var nativeAdvancedItem: NativeAdvancedItem

    override fun bind(holder: NativeAdHolder) {
        // A holder without a NativeAdView is skipped; nativeAdvancedItem must be assigned before
        // bind, or lateinit access throws.
        val adView = holder.adView ?: return
        nativeAdvancedItem.bindView(adView)
    }

    abstract class SmallNativeAdItem : NativeAdItem()

    abstract class LargeNativeAdItem : NativeAdItem()
}
