package app.collection2

import app.media.ContentItem

/**
 * Receives the taps on a content row's buttons.
 */
interface CollectionItemListener {
    fun confirmRemoveItem(contentItem: ContentItem)

    fun onItemClicked(contentItem: ContentItem)

    fun onLikeClicked(contentItem: ContentItem)

    fun onDownloadClicked(contentItem: ContentItem)
}
