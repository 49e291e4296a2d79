// Stand-in for the native ad pager: the ad network is not rebuilt here, so no ad is ever loaded and
// injectAds hands back the items as they are. Ad-free users never get a pager (CollectionViewModel).
package ads

import android.content.Context

/**
 * Would place loaded native ads (NativeAdItem) between a list's items, pageSize items apart, and
 * call onAdsChanged when an ad arrives.
 */
class NativeAdInjector(
    context: Context,
    appId: String,
    adUnitId: String,
    pageSize: Int,
    onAdsChanged: () -> Unit,
) {
    fun configure(numberOfPages: Int, placeholderSlots: Int) {
    }

    fun injectAds(items: List<Any>): List<Any> = items

    fun destroy() {
    }
}
