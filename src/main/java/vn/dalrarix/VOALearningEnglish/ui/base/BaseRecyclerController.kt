/*
 * Epoxy controller that turns the items list into rows: each ContentItem becomes a
 * BaseContentModel, and each NativeAdItem becomes a store or plain native-ad model. Any other item
 * type adds no row.
 */
package vn.dalrarix.VOALearningEnglish.ui.base

import ads.NativeAdItem
import ads.nativead.NativeAdModel_
import ads.nativead.NativeStoreAdModel_
import app.collection2.CollectionItemListener
import app.images.WebResourceController
import app.media.ContentItem
import vn.dalrarix.sdk.ui.recycler.INNLRecyclerController

internal class BaseRecyclerController(private val forPlaylist: Boolean, private val itemListener: CollectionItemListener?, val webResourceController: WebResourceController) : INNLRecyclerController() {

    override fun buildModels() {
        items.forEach {
            if (it is ContentItem) {
                // forPlaylist, the listener and the controller are the same for every content row.
                BaseContentModel.Factory.createModel(it, forPlaylist, itemListener, webResourceController).addTo(this)
            } else if (it is NativeAdItem) {
                // ad models use the negated position as their id
                if (it.hasStore()) {
                    val item = NativeStoreAdModel_()
                    item.id(-it.getPosition().toLong())
                    item.setNativeAd(it)
                    add(item)
                } else {
                    val item = NativeAdModel_()
                    item.id(-it.getPosition().toLong())
                    item.setNativeAd(it)
                    add(item)
                }
            }
        }
    }
}
