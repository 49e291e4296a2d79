package ads.nativead

import android.view.ViewParent
import vn.dalrarix.VOALearningEnglish.R

/**
 * The model of a native ad row, written by hand where Epoxy's processor would generate it.
 */
class NativeAdModel_ : NativeAdItem.SmallNativeAdItem() {
    fun setNativeAd(nativeAd: ads.NativeAdItem): NativeAdModel_ {
        nativeAdvancedItem = nativeAd
        return this
    }

    override fun getDefaultLayout(): Int = R.layout.native_ad_item

    override fun createNewHolder(parent: ViewParent): NativeAdHolder = NativeAdHolder()
}
