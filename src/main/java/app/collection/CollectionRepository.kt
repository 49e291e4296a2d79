/*
 * Keeps a local Realm store of collections, their entries and their content items in step with a
 * remote ContentDataSource. Fetch methods start a remote call and, in its success continuation,
 * merge the result into Realm and return the merged data. Local getters read through DAOs that the
 * factories build for a given Realm, and they mostly return copies of stored records. An entry
 * links a collection (userId, collectionId) to an item (type name, numeric id), and a content item
 * is deleted only once no entry refers to it. Most methods open their own Realm from realmConfig
 * and close it, while the helpers ending in InRealm work inside a Realm the caller has already
 * opened.
 */
package app.collection

import app.dao.CollectionInfoDao
import app.dao.CollectionItemDao
import app.dao.ContentItemDao
import app.collections.CollectionWithItems
import app.media.CollectionInfo
import media.CollectionEntry
import app.media.ContentItem
import app.media.ItemRef
import app.media.getItemTypeName
import media.player.ParseSessionHelper
import com.parse.ParseObject
import com.parse.ParseQuery
import bolts.Task
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import remote.ContentDataSource

/**
 * Abstract base that wires each DAO factory to a Realm per call and sends remote work to
 * contentDataSource.
 */
abstract class CollectionRepository(
    private val realmConfig: RealmConfiguration,
    val collectionInfoDaoFactory: CollectionInfoDaoFactory,
    val collectionItemDaoFactory: CollectionItemDaoFactory,
    private val contentItemDaoFactory: ContentItemDaoFactory,
    val contentDataSource: ContentDataSource
) : ContentRepository {

    /**
     * Each call returns an instance the caller must close, either through use or through an
     * explicit close.
     */
    fun openRealm(): Realm = Realm.getInstance(realmConfig)

    override fun getCollectionById(objectId: String): CollectionInfo? {
        return openRealm().use { realm ->
            val collectionDao: CollectionInfoDao = collectionInfoDaoFactory.create(realm)
            val itemDao: CollectionItemDao = collectionItemDaoFactory.create(realm)
            // Works on a copy of the stored record, so setting itemCount below does not write to
            // Realm.
            val local = collectionDao.findByObjectId(objectId)?.copy()
            // Only records with a null userId get a fresh count, which is the number of entries
            // stored with a null userId for the same collectionId.
            if (local != null && local.userId == null) {
                local.itemCount = itemDao.count(userId = null, collectionId = local.collectionId)
            }
            local
        }
    }

    /**
     * Liked playlists come from the shared-collections call and are merged against local records
     * flagged as liked.
     */
    override fun fetchLikedPlaylists(): Task<List<CollectionInfo>> =
        contentDataSource.fetchSharedCollections().onSuccess { task ->
            openRealm().use { realm ->
                val localLiked = queryLikedPlaylists(realm)
                mergePlaylists(task.result, localLiked, realm)
            }
        }

    override fun fetchMyPlaylists(): Task<List<CollectionInfo>> =
        contentDataSource.fetchSystemCollections().onSuccess { task ->
            openRealm().use { realm ->
                val localMine = queryMyPlaylists(realm)
                mergePlaylists(task.result, localMine, realm)
            }
        }

    /**
     * Suggestions are merged only after removing any that are already liked locally.
     */
    override fun fetchSuggestedPlaylists(): Task<List<CollectionInfo>> =
        contentDataSource.fetchSuggestedCollections().onSuccess { task ->
            openRealm().use { realm ->
                val likedIds = queryLikedPlaylists(realm).mapNotNull { it.objectId }
                // A remote objectId of null becomes "" through orEmpty and is compared against the
                // non-null liked ids, so it is never filtered out here.
                val remoteFiltered = task.result.filter { it.collectionInfo.objectId.orEmpty() !in likedIds }
                val localSuggested = querySuggestedPlaylists(realm)
                mergePlaylists(remoteFiltered, localSuggested, realm)
            }
        }

    override fun fetchCollectionByName(name: String): Task<CollectionInfo> =
        contentDataSource.fetchCollectionByName(name).onSuccess { task ->
            val info = task.result
            // The userId is cleared before saving, so the record is stored under the null user
            // that getCollectionById counts entries for.
            info.userId = null
            saveCollectionInfo(info)
            info
        }

    /**
     * Resolves each fetched entry to a ContentItem: full items are used as they are, references
     * are looked up locally first and then on the server. When save is true, the collection info
     * and the resolved items are also persisted.
     */
    override fun fetchCollectionItems(collectionInfo: CollectionInfo, save: Boolean): Task<List<ContentItem>> =
        contentDataSource.fetchCollection(collectionInfo).onSuccess { task ->
            val items = ArrayList<ContentItem>()

            if (save) {
                saveCollectionInfo(task.result.collectionInfo)
            }

            val realm = openRealm()
            val contentItemDao: ContentItemDao = contentItemDaoFactory.create(realm)

            for (item in task.result.items) {
                if (item is ContentItem) {
                    items.add(item)
                    continue
                }

                if (item is ItemRef) {
                    // A reference whose idText is not numeric, such as "abc", gives null and is
                    // skipped entirely.
                    val itemId = item.idText.toIntOrNull()
                    if (itemId != null) {
                        val localItem = contentItemDao.find(item.type.value, itemId)
                        if (localItem != null) {
                            items.add(localItem.copy())
                            continue
                        }

                        // Not stored locally, look it up on the server by its numeric id
                        val query = ParseQuery.getQuery<ParseObject>(item.type.value)
                        // The server field name comes from the type name, for example a type value
                        // "Song" queries "song_id" equal to the numeric id.
                        query.whereEqualTo(item.type.value.lowercase() + "_id", itemId)
                        // This lookup runs synchronously inside the continuation, once for every
                        // reference not found locally.
                        val parseObject = ParseSessionHelper.findFirstOrNull(query)
                        if (parseObject != null) {
                            val remoteItem = contentDataSource.toItemModel(parseObject)
                            // An object that toItemModel cannot convert is left out of the
                            // result.
                            if (remoteItem != null) {
                                items.add(remoteItem)
                            }
                        }
                    }
                }
            }

            // Closed before addContentItems, which opens and closes its own Realm.
            realm.close()

            if (save) {
                // Entries are stored under the collectionInfo passed in, not the one returned by
                // the server.
                addContentItems(collectionInfo, items)
            }

            items
        }

    override fun fetchContentItem(itemRef: ItemRef): Task<ContentItem?> =
        contentDataSource.fetchItem(itemRef)

    override fun fetchByObjectId(objectId: String): Task<CollectionInfo> =
        contentDataSource.fetchCollectionById(objectId)

    /**
     * The local save happens before the remote update starts, so the local record changes even if
     * the remote call later fails.
     */
    override fun updateCollection(collectionInfo: CollectionInfo, params: Map<String, Any>?): Task<*> {
        saveCollectionInfo(collectionInfo)

        return contentDataSource.updateCollection(collectionInfo, params)
    }

    /**
     * Matches entries by item type and id across all collections, and keeps only those whose
     * userId equals the given one (null matches null). The entries are detached with copyFromRealm
     * before the Realm closes.
     */
    override fun getCollectionEntriesForUser(contentItem: ContentItem, userId: String?): List<CollectionEntry> {
        return openRealm().use { realm ->
            val collectionItemDao = collectionItemDaoFactory.create(realm)
            val contentItemDao = contentItemDaoFactory.create(realm)

            val itemType = getItemTypeName(contentItem)
            val itemId = contentItemDao.toItemId(contentItem)

            collectionItemDao.findAllForItem(itemType, itemId)
                .filter { it.userId == userId }
                .map { realm.copyFromRealm(it) }
        }
    }

    override fun deleteContentItem(contentItem: ContentItem, collectionInfo: CollectionInfo) {
        openRealm().use { realm ->
            removeContentItemFromRealm(contentItem, collectionInfo, realm)
        }
    }

    /**
     * Replaces the collection's entries with the given list. Items are added in reverse, so for
     * [A, B, C] the order is C, B, A, and each playlist entry gets the next higher order value.
     * Duplicates in the list produce only one entry.
     */
    override fun addContentItems(collectionInfo: CollectionInfo, list: List<ContentItem>) {
        // First remove old items

        removeCollection(collectionInfo)

        // Add new items

        openRealm().use { realm ->
            list.reversed().forEach { updatedItem ->
                addContentItemInRealm(updatedItem, collectionInfo, realm)
            }
        }
    }

    /**
     * The skip value doubles as the server offset that tells reorderContentItems whether this is
     * the first page.
     */
    override fun query(
        className: String,
        params: Map<String, Any>?,
        limit: Int,
        skip: Int,
        collectionInfo: CollectionInfo,
        currentList: List<ContentItem>
    ): Task<List<ContentItem>> =
        contentDataSource.queryItems(className, params, limit, skip).onSuccess { task ->
            reorderContentItems(collectionInfo, skip, currentList, task.result)
        }

    /**
     * The collection is shared remotely first, and only on success are its info and items written
     * locally.
     */
    override fun saveCollection(
        collectionInfo: CollectionInfo,
        list: List<ContentItem>
    ): Task<*> =
        contentDataSource.shareCollection(collectionInfo).onSuccess {
            saveCollectionInfo(collectionInfo)
            addContentItems(collectionInfo, list)
        }

    override fun createPlaylist(name: String): Task<CollectionInfo> =
        contentDataSource.createCollection(name)

    override fun saveCollectionInfo(collectionInfo: CollectionInfo) {
        openRealm().use { realm ->
            val collectionDao = collectionInfoDaoFactory.create(realm)

            collectionDao.save(collectionInfo)
        }
    }

    /**
     * Deletes the collection remotely, then removes its entries and its stored record, which is
     * found by userId and collectionId.
     */
    override fun deleteCollection(collectionInfo: CollectionInfo): Task<*> {
        return contentDataSource.deleteCollection(collectionInfo).onSuccess {
            openRealm().use { realm ->
                deleteCollectionItems(collectionInfo, realm)

                val collectionDao = collectionInfoDaoFactory.create(realm)

                collectionDao.find(collectionInfo.userId, collectionInfo.collectionId)?.let { collectionDao.delete(it) }
            }
            // Unit is returned so the continuation result does not depend on the value of the let
            // expression.
            Unit
        }
    }

    /**
     * Unshares remotely, then removes the local record and its entries; the content items
     * themselves stay stored.
     */
    override fun dropCollection(collectionInfo: CollectionInfo): Task<*> {
        return contentDataSource.unshareCollection(collectionInfo).onSuccess {
            openRealm().use { realm ->
                val collectionDao = collectionInfoDaoFactory.create(realm)

                collectionDao.find(collectionInfo.userId, collectionInfo.collectionId)?.let { collectionDao.delete(it) }

                deleteCollectionItems(collectionInfo, realm)
            }
        }
    }

    /**
     * Removes only the entries; the collection record is kept.
     */
    override fun removeCollection(collectionInfo: CollectionInfo) {
        openRealm().use { realm ->
            deleteCollectionItems(collectionInfo, realm)
        }
    }

    /**
     * Removes every collection record along with its entries, but leaves the content items in
     * place.
     */
    override fun clearAll() {
        openRealm().use { realm ->
            val collectionDao = collectionInfoDaoFactory.create(realm)
            val collectionItemDao = collectionItemDaoFactory.create(realm)

            collectionDao.findAll().forEach {
                collectionItemDao.deleteAllForCollection(it.userId, it.collectionId)
                collectionDao.delete(it)
            }
        }
    }

    override fun getFirstContentItem(collectionInfo: CollectionInfo): ContentItem? {
        return openRealm().use { realm ->
            val collectionItemDao = collectionItemDaoFactory.create(realm)
            val contentItemDao = contentItemDaoFactory.create(realm)

            // Takes the entry the DAO reports first and gives null when there is no entry or when
            // its content item is not stored.
            val collectionItem = collectionItemDao.findFirst(collectionInfo.userId, collectionInfo.collectionId)
            if (collectionItem != null) {
                contentItemDao.find(collectionItem.itemType, collectionItem.itemId)?.copy()
            } else {
                null
            }
        }
    }

    /**
     * Entries whose content item is missing are skipped rather than failing the whole list.
     */
    override fun getCollectionItems(collectionInfo: CollectionInfo): List<ContentItem> {
        val realm = openRealm()
        val collectionItems = collectionItemDaoFactory.create(realm)
            .findAllForCollection(collectionInfo.userId, collectionInfo.collectionId, collectionInfo.isPlaylist)
        val contentItemDao = contentItemDaoFactory.create(realm)

        val items = ArrayList<ContentItem>()
        for (collectionItem in collectionItems) {
            val contentItem = contentItemDao.find(collectionItem.itemType, collectionItem.itemId)
            if (contentItem != null) {
                items.add(contentItem.copy())
            }
        }

        // Non-playlist collections are shown in descending natural order
        if (!collectionInfo.isPlaylist) {
            // Swapping the arguments reverses ContentItem's own ordering, so the largest item
            // comes first.
            items.sortWith { first, second -> second.compareTo(first) }
        }

        realm.close()
        return items.toList()
    }

    /**
     * Pushes the locally stored items to the server as pointer objects; items without an objectId
     * are left out.
     */
    override fun syncCollection(collectionInfo: CollectionInfo): Task<*> {
        val localItems = getCollectionItems(collectionInfo)

        val parseObjectIds = localItems.mapNotNull { contentItem ->
            contentItem.objectId?.let { objectId ->
                ParseObject.createWithoutData(getItemTypeName(contentItem), objectId)
            }
        }

        return contentDataSource.setCollectionItems(collectionInfo, parseObjectIds).onSuccess { task ->
            if (collectionInfo.objectId == null) {
                collectionInfo.objectId = task.result.objectId

                saveCollectionInfo(collectionInfo.copy())
            }
        }
    }

    /**
     * The same query helpers the fetch methods use, returned as copies.
     */
    override fun getMyPlaylists(): List<CollectionInfo> {
        return openRealm().use { realm ->
            queryMyPlaylists(realm).map { it.copy() }
        }
    }

    override fun getLikedPlaylists(): List<CollectionInfo> {
        return openRealm().use { realm ->
            queryLikedPlaylists(realm).map { it.copy() }
        }
    }

    override fun getSuggestedPlaylists(): List<CollectionInfo> {
        return openRealm().use { realm ->
            querySuggestedPlaylists(realm).map { it.copy() }
        }
    }

    override fun getContentItem(itemRef: ItemRef): ContentItem? {
        // A non-numeric id returns null before any Realm is opened.
        val itemId = itemRef.idText.toIntOrNull() ?: return null

        return openRealm().use { realm ->
            val contentItemDao = contentItemDaoFactory.create(realm)
            val contentItem = contentItemDao.find(itemRef.type.value, itemId)
            contentItem?.copy()
        }
    }

    // The first page replaces the current list; later pages update known items until the first new one, then append
    private fun reorderContentItems(
        collectionInfo: CollectionInfo,
        serverOffset: Int,
        currentList: List<ContentItem>,
        latestList: List<ContentItem>
    ): List<ContentItem> {
        val realm = openRealm()

        // First page. The result is exactly the latest list, with known items updated, and every
        // current item missing from the latest list is removed. For example, current [A, B, C]
        // with latest [B, D] gives [B', D], and the entries for A and C are removed.
        if (serverOffset == 0) {
            val updatedList = ArrayList<ContentItem>()
            val remainingItems = currentList.toMutableList()

            for (latestItem in latestList) {
                // Items are matched by comparing the contents of their globalId values; each match
                // is removed from remainingItems so it cannot be matched twice.
                val currentItem = remainingItems.firstOrNull { latestItem.globalId().contentEquals(it.globalId()) }

                if (currentItem != null) {
                    remainingItems.remove(currentItem)

                    val updatedItem = currentItem.copy()
                    updatedItem.updateInfoFrom(latestItem)

                    realm.beginTransaction()
                    // A further copy is written so that updatedItem, which goes into the returned
                    // list, stays unmanaged.
                    realm.copyToRealmOrUpdate(updatedItem.copy())
                    realm.commitTransaction()

                    updatedList.add(updatedItem)
                } else {
                    addContentItemInRealm(latestItem, collectionInfo, realm)
                    updatedList.add(latestItem)
                }
            }

            for (removedItem in remainingItems) {
                removeContentItemFromRealm(removedItem, collectionInfo, realm)
            }

            realm.close()
            return updatedList.toList()
        }

        // Later pages update matching items in place until the first unmatched one, and from then
        // on every remaining item is appended without matching. For current [A, B, C] and latest
        // [C, D, E], C is updated at index 2 and D and E are appended, giving [A, B, C', D, E].
        val updatedList = currentList.toMutableList()
        var appending = false

        for (latestItem in latestList) {
            if (!appending) {
                // Indexes found in currentList are valid in updatedList because in-place updates
                // never shift positions.
                val index = currentList.indexOfLast { it.globalId().contentEquals(latestItem.globalId()) }

                if (index >= 0) {
                    val updatedItem = currentList[index].copy()
                    updatedItem.updateInfoFrom(latestItem)

                    realm.beginTransaction()
                    realm.copyToRealmOrUpdate(updatedItem.copy())
                    realm.commitTransaction()

                    updatedList[index] = updatedItem
                } else {
                    appending = true
                }
            }

            if (appending) {
                addContentItemInRealm(latestItem, collectionInfo, realm)
                updatedList.add(latestItem)
            }
        }

        realm.close()
        return updatedList.toList()
    }

    /**
     * Reorders both the stored entries and the list. The moved entry takes the end entry's order
     * value; when moving down, entries from end back to start+1 get +1, and when moving up,
     * entries from end to start-1 get -1. If either end entry is not found, nothing changes and
     * the input list is returned.
     */
    override fun moveContentItem(
        items: List<ContentItem>,
        collectionInfo: CollectionInfo,
        start: Int,
        end: Int
    ): List<ContentItem> {
        val realm = openRealm()

        val startItem = findCollectionItemInRealm(items[start], collectionInfo, realm)
        val endItem = findCollectionItemInRealm(items[end], collectionInfo, realm)

        if (startItem != null && endItem != null) {
            val movedList = items.toMutableList()

            realm.beginTransaction()

            startItem.order = endItem.order

            if (start < end) {
                for (index in end downTo start + 1) {
                    val collectionItem = findCollectionItemInRealm(items[index], collectionInfo, realm)
                    if (collectionItem != null) {
                        collectionItem.order = collectionItem.order + 1
                    }
                }
            } else if (start > end) {
                for (index in end until start) {
                    val collectionItem = findCollectionItemInRealm(items[index], collectionInfo, realm)
                    if (collectionItem != null) {
                        collectionItem.order = collectionItem.order - 1
                    }
                }
            }

            realm.commitTransaction()

            // The in-memory move for [A, B, C, D] with start 1 and end 3 gives [A, C, D, B].
            movedList.add(end, movedList.removeAt(start))

            realm.close()
            return movedList
        }

        realm.close()
        return items
    }

    override fun addContentItem(contentItem: ContentItem, collectionInfo: CollectionInfo) {
        openRealm().use { realm ->
            addContentItemInRealm(contentItem, collectionInfo, realm)
        }
    }

    fun deleteCollectionItems(collectionInfo: CollectionInfo, realm: Realm) {
        val collectionItemDao = collectionItemDaoFactory.create(realm)

        collectionItemDao.deleteAllForCollection(collectionInfo.userId, collectionInfo.collectionId)
    }

    open fun findCollectionItem(contentItem: ContentItem, collectionInfo: CollectionInfo): CollectionEntry? {
        return openRealm().use { realm ->
            findCollectionItemInRealm(contentItem, collectionInfo, realm)
        }
    }

    /**
     * An entry is identified by four values: userId and collectionId from the collection, and item
     * type and id from the content item.
     */
    fun findCollectionItemInRealm(contentItem: ContentItem, collectionInfo: CollectionInfo, realm: Realm): CollectionEntry? {
        val contentItemDao = contentItemDaoFactory.create(realm)

        val itemType = getItemTypeName(contentItem)
        val itemId = contentItemDao.toItemId(contentItem)

        return collectionItemDaoFactory.create(realm).find(
            userId = collectionInfo.userId,
            collectionId = collectionInfo.collectionId,
            itemType = itemType,
            itemId = itemId
        )
    }

    fun queryLikedPlaylists(realm: Realm): List<CollectionInfo> {
        val collectionDao = collectionInfoDaoFactory.create(realm)

        // Reads every stored collection and filters in memory by its liked flag.
        return collectionDao.findAll().filter { it.isLikedPlaylist }
    }

    fun queryMyPlaylists(realm: Realm): List<CollectionInfo> {
        val collectionDao = collectionInfoDaoFactory.create(realm)
        val itemDao = collectionItemDaoFactory.create(realm)

        // Each matching record's itemCount is refreshed from the count of entries with a null
        // userId for that collectionId.
        return collectionDao.findAll().filter { it.isMyPlaylist }.onEach { playlist ->
            playlist.itemCount = itemDao.count(userId = null, collectionId = playlist.collectionId)
        }
    }

    fun querySuggestedPlaylists(realm: Realm): List<CollectionInfo> {
        val collectionDao = collectionInfoDaoFactory.create(realm)

        return collectionDao.findAll().filter { it.isSuggestedPlaylist }
    }

    /**
     * Removes the entry linking the item to this collection, and then removes the content item too
     * unless some other collection still has an entry for it.
     */
    fun removeContentItemFromRealm(contentItem: ContentItem, collectionInfo: CollectionInfo, realm: Realm) {
        val contentItemDao = contentItemDaoFactory.create(realm)
        val itemType = getItemTypeName(contentItem)
        val itemId = contentItemDao.toItemId(contentItem)
        val collectionItemDao = collectionItemDaoFactory.create(realm)

        collectionItemDao.find(
            userId = collectionInfo.userId,
            collectionId = collectionInfo.collectionId,
            itemType = itemType,
            itemId = itemId
        )?.let { collectionItem ->
            if (collectionInfo.isPlaylist) {
                // Playlist entries are deleted through the DAO, while other entries are deleted
                // directly in their own transaction.
                collectionItemDao.delete(collectionItem)
            } else {
                realm.beginTransaction()
                RealmObject.deleteFromRealm(collectionItem)
                realm.commitTransaction()
            }
        }

        val allEntries = collectionItemDao.findAllForItem(itemType, itemId)

        val entryCount = allEntries.size

        // Keep the content item while other collections still reference it
        if (entryCount > 0) {
            return
        }

        // A managed item can be deleted directly, while an unmanaged one must first be looked up
        // by type and id.
        val localContentItem = if (RealmObject.isManaged(contentItem)) contentItem else contentItemDao.find(itemType, itemId)

        // The isValid check skips an object that is no longer valid, for example one already
        // deleted.
        if (localContentItem != null && RealmObject.isValid(localContentItem)) {
            realm.beginTransaction()
            RealmObject.deleteFromRealm(localContentItem)
            realm.commitTransaction()
        }
    }

    /**
     * Stores or reconciles the content item and then adds one entry for it to the collection. The
     * item is looked up only when it is unmanaged.
     */
    fun addContentItemInRealm(contentItem: ContentItem, collectionInfo: CollectionInfo, realm: Realm) {
        val contentItemDao = contentItemDaoFactory.create(realm)

        val itemType = getItemTypeName(contentItem)
        val itemId = contentItemDao.toItemId(contentItem)

        if (!RealmObject.isManaged(contentItem)) {
            val localContentItem = contentItemDao.find(itemType, itemId)

            if (localContentItem != null) {
                // The newer timestamp wins in storage. With an incoming timestamp of 5 against a
                // stored 3, the stored item is updated; either way, the incoming item then takes
                // the stored info.
                if (contentItem.timestamp > localContentItem.timestamp) {
                    realm.beginTransaction()
                    localContentItem.updateInfoFrom(contentItem)
                    realm.commitTransaction()
                }

                contentItem.updateInfoFrom(localContentItem)
            } else {
                // Unknown items are inserted as they are.
                contentItemDao.insert(contentItem)
            }
        }

        // For these two collectionId values only the content item is stored and no entry is
        // created.
        if (collectionInfo.collectionId != Int.MIN_VALUE && collectionInfo.collectionId != Int.MAX_VALUE) {
            val collectionItemDao = collectionItemDaoFactory.create(realm)

            val existing = collectionItemDao.find(
                userId = collectionInfo.userId,
                collectionId = collectionInfo.collectionId,
                itemType = itemType,
                itemId = itemId
            )

            // An existing entry for the same item is kept and nothing new is created, so a second
            // call for the same item and collection leaves the one entry in place.
            if (existing != null) {
                return
            }

            val collectionItem = collectionItemDao.create(
                userId = collectionInfo.userId,
                collectionId = collectionInfo.collectionId,
                itemType = itemType,
                itemId = itemId
            )

            if (collectionInfo.isPlaylist) {
                // Playlist entries go after the current maximum, so a maximum order of 4 gives the
                // new entry order 5.
                collectionItem.order = collectionItemDao.maxOrder(collectionInfo.userId, collectionInfo.collectionId) + 1
            }

            collectionItemDao.insert(collectionItem)
        }
    }

    /**
     * Matches remote collections to local ones by objectId, where two null ids also match. Matched
     * records always take the remote userName and branchLink, but take the name and updatedAt only
     * when the remote updatedAt is later. Unmatched remote collections are saved together with
     * their items, local ones the server did not return are removed, and the result is sorted
     * newest first.
     */
    private fun mergePlaylists(
        lists: List<CollectionWithItems>,
        existing: List<CollectionInfo>,
        realm: Realm
    ): List<CollectionInfo> {
        val myExisting = existing.toMutableList()
        val myLists = ArrayList<CollectionInfo>()

        for (collectionWithItems in lists) {
            val latestCollectionInfo = collectionWithItems.collectionInfo

            val currentCollectionInfo = myExisting.firstOrNull { it.objectId == latestCollectionInfo.objectId }

            if (currentCollectionInfo != null) {
                realm.beginTransaction()

                currentCollectionInfo.userName = latestCollectionInfo.userName
                currentCollectionInfo.branchLink = latestCollectionInfo.branchLink

                val currentUpdatedAt = currentCollectionInfo.updatedAt
                val latestUpdatedAt = latestCollectionInfo.updatedAt

                if (currentUpdatedAt != null && latestUpdatedAt != null && currentUpdatedAt < latestUpdatedAt) {
                    currentCollectionInfo.name = latestCollectionInfo.name
                    currentCollectionInfo.updatedAt = latestCollectionInfo.updatedAt
                }

                realm.commitTransaction()

                myLists.add(currentCollectionInfo.copy())
                // Removing the match keeps it from being paired again and from being deleted as
                // unreturned below.
                myExisting.remove(currentCollectionInfo)
            } else {
                myLists.add(latestCollectionInfo)

                // Only full ContentItem entries are stored; ItemRef entries are dropped here.
                val contentItems = collectionWithItems.items.mapNotNull { it as? ContentItem }

                saveCollectionInfo(latestCollectionInfo)
                addContentItems(latestCollectionInfo, contentItems)
            }
        }

        val collectionInfoDao = collectionInfoDaoFactory.create(realm)

        // Local playlists the server no longer returns are removed
        myExisting.forEach {
            removeCollection(it)
            collectionInfoDao.delete(it)
        }

        return myLists.sortedWith(UpdatedAtComparator())
    }

    /**
     * Orders by updatedAt descending; because compareValues puts null first, reversing the
     * arguments puts records with a null updatedAt last.
     */
    class UpdatedAtComparator : Comparator<CollectionInfo> {
        override fun compare(o1: CollectionInfo, o2: CollectionInfo) =
                compareValues(o2.updatedAt, o1.updatedAt)
    }
}
