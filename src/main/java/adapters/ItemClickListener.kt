package adapters

import android.view.View
import app.media.ContentItem

/** Told which item of a list was tapped, with its position in that list. */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int, item: ContentItem)
}
