/*
 * Finds, counts, creates and deletes CollectionEntry records. Each record is keyed by user id and
 * collection id, and its item by type name and id.
 */
package app.dao

import media.CollectionEntry

/** Stored collection entries, within one open Realm. Writes run in their own transaction. */
interface CollectionItemDao {
    /**
     * userId may be null here, as in every method keyed by a user.
     */
    fun count(userId: String?, collectionId: Int): Int
    fun find(userId: String?, collectionId: Int, itemType: String, itemId: Int): CollectionEntry?
    fun findFirst(userId: String?, collectionId: Int): CollectionEntry?
    fun findAllForItem(itemType: String, itemId: Int): List<CollectionEntry>
    fun findAllForCollection(userId: String?, collectionId: Int, isPlaylist: Boolean): List<CollectionEntry>
    fun create(userId: String?, collectionId: Int, itemType: String, itemId: Int): CollectionEntry
    fun insert(collectionItem: CollectionEntry)
    fun delete(collectionItem: CollectionEntry)
    fun deleteAllForCollection(userId: String?, collectionId: Int)
    fun maxOrder(userId: String?, collectionId: Int): Int
    fun detach(collectionItem: CollectionEntry)
}
