/*
 * Builds Epoxy rows that show a related item's title in a TextView and report taps to a listener
 * with the row's adapter position. create gives each model an id from the item's globalId so that
 * Epoxy can match rows when the list is rebuilt. bind sets the text and the click handler, and
 * unbind clears the handler.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.links.MediaCollection
import app.media.ContentItem
import com.airbnb.epoxy.EpoxyModel
import vn.dalrarix.VOALearningEnglish.R

/** The rows of the older viewers' related-items list. */
object RelatedItemModels {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, item: ContentItem)
    }

    fun create(item: ContentItem, listener: ItemClickListener, source: MediaCollection?): EpoxyModel<View> =
        RelatedItemModel(item, listener).apply { id(item.globalId()) }

    private class RelatedItemModel(
        private val item: ContentItem,
        private val listener: ItemClickListener
    ) : EpoxyModel<View>() {
        override fun getDefaultLayout(): Int = R.layout.viewer_related_item

        override fun bind(view: View) {
            (view as TextView).text = item.title ?: ""
            // The position is read at tap time, not at bind time, so it is where the row sits when
            // tapped. It is NO_POSITION when the view's parent is not a RecyclerView.
            view.setOnClickListener {
                // The adapter position is the item's index in the list the models were made from.
                val position = (it.parent as? RecyclerView)?.getChildAdapterPosition(it) ?: RecyclerView.NO_POSITION
                listener.onItemClick(it, position, item)
            }
        }

        override fun unbind(view: View) {
            // Clearing the handler keeps a recycled view from reporting this model's item.
            view.setOnClickListener(null)
        }
    }
}
