package app.dao

import app.media.ContentItem

/** Stored articles and videos, within one open Realm, by type name ("Article", "Video") and id. */
interface ContentItemDao {
    fun find(itemType: String, itemId: Int): ContentItem?
    fun toItemId(contentItem: ContentItem): Int
    fun insert(contentItem: ContentItem)
}
