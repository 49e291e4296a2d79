/*
 * Declares the collection and item operations the screens use; ContentRepository is a second name
 * for the same interface. Methods that return a bolts Task finish later, on success or failure,
 * while the others return their result directly. The lower half has only default methods, and each
 * forwards to one abstract method under another name. An implementation therefore supplies only
 * the abstract methods, and every alias follows them. Some aliases are overloads told apart only
 * by their parameters, such as the two saveCollection and the two getCollectionItems forms.
 */
package app.collection

import app.links.MediaCollection
import app.media.CollectionInfo
import media.CollectionEntry
import app.media.ContentItem
import app.media.ItemRef
import bolts.Task

/** The repository the screens use is the collection service. */
typealias ContentRepository = CollectionService

/**
 * The app's collections and their items: kept in Realm and synced with the server
 * (ParseRealmContentRepository).
 */
interface CollectionService {
    fun getCollectionById(objectId: String): CollectionInfo?
    fun fetchLikedPlaylists(): Task<List<CollectionInfo>>
    fun fetchMyPlaylists(): Task<List<CollectionInfo>>
    fun fetchSuggestedPlaylists(): Task<List<CollectionInfo>>
    fun fetchCollectionByName(name: String): Task<CollectionInfo>
    fun fetchCollectionItems(collectionInfo: CollectionInfo, save: Boolean): Task<List<ContentItem>>
    fun fetchContentItem(itemRef: ItemRef): Task<ContentItem?>
    fun fetchByObjectId(objectId: String): Task<CollectionInfo>
    fun updateCollection(collectionInfo: CollectionInfo, params: Map<String, Any>?): Task<*>
    fun getCollectionEntriesForUser(contentItem: ContentItem, userId: String?): List<CollectionEntry>
    fun deleteContentItem(contentItem: ContentItem, collectionInfo: CollectionInfo)
    fun addContentItems(collectionInfo: CollectionInfo, list: List<ContentItem>)
    /**
     * Limit comes before skip here, while fetchProgramItems takes offset before limit and swaps
     * them when it forwards; a page of 20 items starting at item 40 is query(..., 20, 40, ...).
     */
    fun query(
        className: String,
        params: Map<String, Any>?,
        limit: Int,
        skip: Int,
        collectionInfo: CollectionInfo,
        currentList: List<ContentItem>
    ): Task<List<ContentItem>>
    /**
     * Takes the items as well and returns a Task, unlike the one-argument saveCollection alias,
     * which forwards to saveCollectionInfo.
     */
    fun saveCollection(collectionInfo: CollectionInfo, list: List<ContentItem>): Task<*>
    fun saveCollectionInfo(collectionInfo: CollectionInfo)
    fun deleteCollection(collectionInfo: CollectionInfo): Task<*>
    fun dropCollection(collectionInfo: CollectionInfo): Task<*>
    fun removeCollection(collectionInfo: CollectionInfo)
    fun clearAll()
    fun getFirstContentItem(collectionInfo: CollectionInfo): ContentItem?
    fun getCollectionItems(collectionInfo: CollectionInfo): List<ContentItem>
    fun syncCollection(collectionInfo: CollectionInfo): Task<*>
    fun getMyPlaylists(): List<CollectionInfo>
    fun getLikedPlaylists(): List<CollectionInfo>
    fun getSuggestedPlaylists(): List<CollectionInfo>
    fun getContentItem(itemRef: ItemRef): ContentItem?
    fun moveContentItem(items: List<ContentItem>, collectionInfo: CollectionInfo, start: Int, end: Int): List<ContentItem>
    fun addContentItem(contentItem: ContentItem, collectionInfo: CollectionInfo)
    fun createPlaylist(name: String): Task<CollectionInfo>
    fun loadCollections(): List<MediaCollection>
    fun searchLocal(text: String): List<ContentItem>
    fun searchRemote(text: String): Task<List<ContentItem>>
    fun like(contentItem: ContentItem): Task<Unit>
    fun unlike(contentItem: ContentItem): Task<Unit>

    // The names the screens call for the same work.
    fun getCachedItems(collectionInfo: CollectionInfo) = getCollectionItems(collectionInfo)
    /**
     * itemsIn and itemsOf are the same call as getCollectionItems and return the list directly,
     * not as a Task.
     */
    fun itemsIn(collectionInfo: CollectionInfo) = getCollectionItems(collectionInfo)
    fun itemsOf(collectionInfo: CollectionInfo) = getCollectionItems(collectionInfo)
    fun fetchItems(collectionInfo: CollectionInfo, save: Boolean) = fetchCollectionItems(collectionInfo, save)
    /** [limit] items of a class from [offset] on, merged into [currentList]. */
    fun fetchProgramItems(
        className: String,
        params: Map<String, Any>?,
        offset: Int,
        limit: Int,
        collectionInfo: CollectionInfo,
        currentList: List<ContentItem>
    ) = query(className, params, limit, offset, collectionInfo, currentList)
    /**
     * The cover and findMediaInfo are both the collection's first item, or null when
     * getFirstContentItem finds none.
     */
    fun getCoverItem(collectionInfo: CollectionInfo) = getFirstContentItem(collectionInfo)
    fun findMediaInfo(collectionInfo: CollectionInfo) = getFirstContentItem(collectionInfo)
    fun updateCollectionData(collectionInfo: CollectionInfo, params: Map<String, Any>?) = updateCollection(collectionInfo, params)
    /**
     * This overload forwards null params, so the implementation receives no extra fields.
     */
    fun updateCollection(collectionInfo: CollectionInfo) = updateCollection(collectionInfo, null)
    fun likeItem(contentItem: ContentItem) = like(contentItem)
    fun unlikeItem(contentItem: ContentItem) = unlike(contentItem)
    /**
     * removeItem and removeFromCollection are one operation; the item comes first here but second
     * in deleteContentItem.
     */
    fun removeItem(contentItem: ContentItem, collectionInfo: CollectionInfo) = deleteContentItem(contentItem, collectionInfo)
    fun removeFromCollection(contentItem: ContentItem, collectionInfo: CollectionInfo) = deleteContentItem(contentItem, collectionInfo)
    fun addToCollection(contentItem: ContentItem, collectionInfo: CollectionInfo) = addContentItem(contentItem, collectionInfo)
    fun clearCollection(collectionInfo: CollectionInfo) = removeCollection(collectionInfo)
    /**
     * Saves only the info and returns nothing, unlike the two-argument saveCollection.
     */
    fun saveCollection(collectionInfo: CollectionInfo) = saveCollectionInfo(collectionInfo)
    fun saveItems(collectionInfo: CollectionInfo, items: List<ContentItem>) = addContentItems(collectionInfo, items)
    /**
     * Resolves to the two-argument saveCollection, so the items are saved with the info and a Task
     * comes back.
     */
    fun savePlaylist(collectionInfo: CollectionInfo, items: List<ContentItem>) = saveCollection(collectionInfo, items)
    /**
     * Forwards to dropCollection, not to deleteCollection or removeCollection, which are separate
     * abstract methods.
     */
    fun unsavePlaylist(collectionInfo: CollectionInfo) = dropCollection(collectionInfo)
    /** Creates the playlist on the server and keeps it locally. */
    fun createCollection(name: String): Task<CollectionInfo> =
        createPlaylist(name).onSuccess { task -> saveCollectionInfo(task.result); task.result }
    fun moveItem(items: List<ContentItem>, collectionInfo: CollectionInfo, start: Int, end: Int) =
        moveContentItem(items, collectionInfo, start, end)
    /**
     * search goes to searchRemote and returns a Task; searchCachedItems uses searchLocal and
     * returns the list directly.
     */
    fun search(text: String) = searchRemote(text)
    fun searchCachedItems(text: String) = searchLocal(text)
    fun loadMyPlaylists() = getMyPlaylists()
    fun loadLikedPlaylists() = getLikedPlaylists()
    fun loadSuggestedPlaylists() = getSuggestedPlaylists()
    /**
     * Returns only the user's own playlists, the same list as getMyPlaylists; liked and suggested
     * playlists are not included.
     */
    fun getCollections() = getMyPlaylists()
    /**
     * This overload is chosen by its ContentItem argument and returns CollectionEntry records from
     * getCollectionEntriesForUser, not ContentItems.
     */
    fun getCollectionItems(contentItem: ContentItem, userId: String?) = getCollectionEntriesForUser(contentItem, userId)
    fun findCollection(objectId: String) = getCollectionById(objectId)
    /**
     * Unlike findCollection, this fetches through fetchByObjectId and returns a Task.
     */
    fun loadCollection(objectId: String) = fetchByObjectId(objectId)
    fun findItem(itemRef: ItemRef) = getContentItem(itemRef)
    fun loadItem(itemRef: ItemRef) = fetchContentItem(itemRef)
    fun clear() = clearAll()
}
