package app.dao

import app.media.CollectionInfo

/** Stored collections, within one open Realm. Writes run in their own transaction. */
interface CollectionInfoDao {
    fun findByObjectId(objectId: String): CollectionInfo?
    fun find(userId: String?, collectionId: Int): CollectionInfo?
    fun findByCollectionId(userId: String?, collectionId: Int): CollectionInfo?
    fun findAll(): List<CollectionInfo>
    fun save(collectionInfo: CollectionInfo)
    fun delete(collectionInfo: CollectionInfo)
}
