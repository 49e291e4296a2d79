package app.dao

import app.media.CollectionItem2

/** Stored collection entries, within one open Realm. Writes run in their own transaction. */
interface CollectionItemDao {
    fun count(userId: String?, collectionId: Int): Int
    fun find(userId: String?, collectionId: Int, itemType: String, itemId: Int): CollectionItem2?
    fun findFirst(userId: String?, collectionId: Int): CollectionItem2?
    fun findAllForItem(itemType: String, itemId: Int): List<CollectionItem2>
    fun findAllForCollection(userId: String?, collectionId: Int, isPlaylist: Boolean): List<CollectionItem2>
    fun create(userId: String?, collectionId: Int, itemType: String, itemId: Int): CollectionItem2
    fun insert(collectionItem: CollectionItem2)
    fun delete(collectionItem: CollectionItem2)
    fun deleteAllForCollection(userId: String?, collectionId: Int)
    fun maxOrder(userId: String?, collectionId: Int): Int
    fun detach(collectionItem: CollectionItem2)
}
