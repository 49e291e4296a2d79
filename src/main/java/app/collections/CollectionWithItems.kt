package app.collections

import app.media.CollectionInfo

/** A collection with its items: ContentItems, or ItemRefs for items not sent in full. */
class CollectionWithItems(val collectionInfo: CollectionInfo, val items: List<Any>) {
    val info: CollectionInfo get() = collectionInfo
}
