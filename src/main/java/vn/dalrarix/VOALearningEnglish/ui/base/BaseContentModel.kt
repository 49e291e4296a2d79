/*
 * Builds Epoxy rows for content items. Factory.createModel fills a CollectionItemModel from a
 * ContentItem: it formats the text fields, chooses icon glyphs, colour and animation from the like
 * and download flags, and sets one click listener that dispatchClick routes by view id. The
 * model's binder runs bindItem on every bind. bindItem loads the thumbnail and restarts or clears
 * the download animation, because rows are reused.
 */
package vn.dalrarix.VOALearningEnglish.ui.base

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.collection2.CollectionItemListener
import app.collection2.CollectionItemModel
import app.images.WebResourceController
import app.media.ContentItem
import app.media.resolveCoverUrl
import app.util.TextUtil
import com.airbnb.epoxy.EpoxyModel
import com.mikepenz.iconics.view.IconicsTextView
import java.text.DateFormat
import java.util.Locale
import vn.dalrarix.VOALearningEnglish.R

internal abstract class BaseContentModel : EpoxyModel<View>() {

    var title: String? = null
    var imageUrl: String? = null
    var durationText: String? = null
    var publishedDate: String? = null
    var viewCount: String? = null
    var likeCount: String? = null
    var iconText: String? = null
    /**
     * A resource id of 0 means no animation, since bindItem only starts one when it is above 0.
     */
    var animationRes: Int = 0
    var likeColor: Int = R.color.like_off
    var expanded: Boolean = false
    var clickListener: View.OnClickListener? = null

    companion object Factory {
        /**
         * Shared by every model, so dates always appear in the US long style whatever the device
         * locale.
         */
        private val dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.US)

        fun createModel(contentItem: ContentItem, forPlaylist: Boolean, itemListener: CollectionItemListener?, webResourceController: WebResourceController) : BaseContentModel {
            val itemModel = CollectionItemModel()
            // The Epoxy id comes from globalId, so two items with the same globalId would collide
            // in one list.
            itemModel.id(contentItem.globalId())
            itemModel.title(contentItem.title ?: "")
            itemModel.imageUrl(contentItem.resolveCoverUrl(webResourceController.context))
            itemModel.setDuration(TextUtil.formatDuration(contentItem.duration.toLong()))
            // A null publishedTime, or one that TextUtil.parseDate cannot parse, shows as an empty
            // string.
            itemModel.publishedDate(contentItem.publishedTime?.let { TextUtil.parseDate(it)?.let { dateFormat.format(it) } } ?: "")
            // The brace tokens are Iconics icon placeholders that IconicsTextView renders before
            // the count.
            itemModel.viewCount("{gmi-eye} ${contentItem.viewCount}")
            itemModel.likeCount("{gmi-favorite} ${contentItem.likeCount}")
            // The == true checks treat a null flag as false.
            itemModel.likeColor(if (contentItem.isLiked == true) R.color.like_on else R.color.like_off)
            // Downloading wins over offline: with both isDownloading and isOffline true, the
            // refresh glyph is shown.
            itemModel.iconText(if (contentItem.isDownloading == true) "{gmi-refresh}" else (if (contentItem.isOffline == true) "{gmi-cloud-done}" else "{ion-ios-cloud-download-outline}"))
            itemModel.animationRes(if (contentItem.isDownloading == true) R.anim.downloading else 0)
            itemModel.expanded(forPlaylist)
            // The same listener serves every clickable view in the row, and dispatchClick tells
            // them apart by view id.
            itemModel.clickListener(View.OnClickListener { view -> dispatchClick(itemListener, contentItem, view) })
            // The binder captures itemModel, and bindItem reads its fields as model.
            itemModel.setBinder { boundModel, holder, position -> bindItem(webResourceController, itemModel, boundModel, holder, position) }
            return itemModel
        }

        /**
         * The row opens the item (onItemClicked) and the download button requests its download
         * (onDownloadClicked). Other view ids and a null listener do nothing.
         */
        fun dispatchClick(itemListener: CollectionItemListener?, contentItem: ContentItem, view: View) {
            when (view.id) {
                R.id.btn_remove -> itemListener?.confirmRemoveItem(contentItem)
                R.id.btn_toggle_play -> itemListener?.onDownloadClicked(contentItem)
                R.id.btn_toggle_like -> itemListener?.onLikeClicked(contentItem)
                R.id.item_root -> itemListener?.onItemClicked(contentItem)
            }
        }

        fun bindItem(webResourceController: WebResourceController, model: CollectionItemModel, boundModel: CollectionItemModel, holder: View, position: Int) {
            holder.findViewById<ImageView>(R.id.thumb)?.let {
                webResourceController.loadImage(model.imageUrl, model.imageUrl, R.drawable.cover_placeholder, it)
            }
            holder.findViewById<IconicsTextView>(R.id.btn_toggle_play)?.let {
                // Rows are reused, so a view last bound to a downloading item would keep animating
                // unless it is cancelled here.
                it.animation?.cancel()
                if (model.animationRes > 0) {
                    it.startAnimation(AnimationUtils.loadAnimation(it.context, model.animationRes))
                }
            }
        }
    }
}
