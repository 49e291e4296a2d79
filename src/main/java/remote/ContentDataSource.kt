/*
 * Contract for the server side of collections, built on Parse objects and bolts Tasks. Every
 * method except buildItemQuery and toItemModel is asynchronous and returns a Task. A collection is
 * first resolved by object id or name into a CollectionInfo, which the other collection calls take
 * to load, edit, share or delete it. Items are paged by class name, optional filters, skip and
 * limit.
 */
package remote

import app.collections.CollectionWithItems
import app.media.CollectionInfo
import app.media.ContentItem
import app.media.ItemRef
import com.parse.ParseObject
import com.parse.ParseQuery
import bolts.Task

/**
 * The server side of the collections: playlists, their items, likes and items by id
 * (ParseCollectionRepository).
 */
interface ContentDataSource {
    fun fetchCollectionById(objectId: String): Task<CollectionInfo>
    fun fetchCollectionByName(name: String): Task<CollectionInfo>
    fun fetchCollection(collectionInfo: CollectionInfo): Task<CollectionWithItems>
    fun fetchSuggestedCollections(): Task<List<CollectionWithItems>>
    fun fetchSystemCollections(): Task<List<CollectionWithItems>>
    fun fetchSharedCollections(): Task<List<CollectionWithItems>>
    fun createCollection(name: String): Task<CollectionInfo>
    fun updateCollection(collectionInfo: CollectionInfo, extras: Map<String, Any>?): Task<Unit>
    fun deleteCollection(collectionInfo: CollectionInfo): Task<Unit>
    fun shareCollection(collectionInfo: CollectionInfo): Task<ParseObject>
    fun unshareCollection(collectionInfo: CollectionInfo): Task<Unit>
    fun setCollectionItems(collectionInfo: CollectionInfo, items: List<Any>): Task<ParseObject>
    /**
     * buildItemQuery takes skip before limit, while queryItems takes limit before skip, so callers
     * must watch the order.
     */
    fun buildItemQuery(className: String, filters: Map<String, Any>?, skip: Int, limit: Int): ParseQuery<ParseObject>
    fun queryItems(className: String, filters: Map<String, Any>?, limit: Int, skip: Int): Task<List<ContentItem>>
    /**
     * The Task's result type is nullable, so callers must handle a missing item.
     */
    fun fetchItem(itemRef: ItemRef): Task<ContentItem?>
    fun likeItem(itemRef: ItemRef): Task<ParseObject>
    fun fetchLikeStatus(itemRef: ItemRef): Task<List<ParseObject>>
    /**
     * Synchronous conversion of one ParseObject into a ContentItem; the result is nullable.
     */
    fun toItemModel(obj: ParseObject): ContentItem?
}
