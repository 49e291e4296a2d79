/*
 * Combines a local Realm store with Parse-backed remote calls to list the built-in collections,
 * search content, and like or unlike items. Each read path (collection items, local search, remote
 * search) marks every returned item with its like state, offline flag and downloading flag before
 * returning it. Like and unlike first change the local collection records and the item's in-memory
 * counters, and only then call the remote data source. On success, the callbacks either store the
 * remote object's id or delete the returned remote objects, and then tidy the local records. Most
 * methods open their own Realm and close it before returning.
 */
package app.collections.remote

import app.collection.CollectionInfoDaoFactory
import app.collection.CollectionItemDaoFactory
import app.collection.CollectionRepository
import app.collection.ContentItemDaoFactory
import com.parse.ParseObject
import com.parse.ParseQuery
import bolts.Task
import remote.ContentDataSource
import app.di.AppGlobal
import io.realm.Case
import io.realm.RealmConfiguration
import io.realm.Sort
import app.links.MediaCollection
import app.links.fromContentItem
import app.media.CollectionInfo
import app.media.ContentItem
import app.media.ItemRef
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.CollectionItem
import vn.dalrarix.VOALearningEnglish.data.models.Video

/**
 * Extends CollectionRepository with appGlobal, which is used here only to ask whether an item is
 * downloading.
 */
class ParseRealmContentRepository(
    realmConfig: RealmConfiguration,
    collectionInfoDaoFactory: CollectionInfoDaoFactory,
    collectionItemDaoFactory: CollectionItemDaoFactory,
    contentItemDaoFactory: ContentItemDaoFactory,
    contentDataSource: ContentDataSource,
    val appGlobal: AppGlobal
) : CollectionRepository(
    realmConfig,
    collectionInfoDaoFactory,
    collectionItemDaoFactory,
    contentItemDaoFactory,
    contentDataSource
) {

    /**
     * Fills each of the three listed collections with its item count and with the objectId of its
     * matching info record, or null when no record is found.
     */
    override fun loadCollections(): List<MediaCollection> {
        openRealm().use {
            val collectionInfoDao = collectionInfoDaoFactory.create(it)
            val collectionItemDao = collectionItemDaoFactory.create(it)
            // The map runs inside use, so the Realm stays open while the DAOs count and look up,
            // and it closes once the list is built.
            return listOf(
                MediaCollection.FAVORITES,
                MediaCollection.OFFLINE,
                MediaCollection.HISTORY
            ).map { mc ->
                mc.apply {
                    itemCount = collectionItemDao.count(
                        null,
                        collectionId
                    )
                    objectId = collectionInfoDao.findByCollectionId(
                        null,
                        collectionId
                    )?.objectId
                }
            }
        }
    }

    override fun getCollectionItems(collectionInfo: CollectionInfo): List<ContentItem> {
        // Items from the base class are changed in place, and the same list is returned.
        val items = super.getCollectionItems(collectionInfo)
        items.forEach {
            updateLikeState(it)
            it.apply {
                isOffline = isOffline(this)
                isDownloading = isDownloading(this)
            }
        }
        return items
    }

    override fun searchLocal(text: String): List<ContentItem> {
        val items = mutableListOf<ContentItem>()
        // An empty query returns an empty list without opening a Realm.
        if (text.isEmpty()) return items.toList()
        val realm = openRealm()
        // Both queries sort newest first, with the id descending as a tie-break, so the merge
        // below sees two lists in the same order.
        val articles = realm.where(Article::class.java)
            .contains("title", text, Case.INSENSITIVE)
            .findAll()
            .sort("publishedTime", Sort.DESCENDING, "articleId", Sort.DESCENDING)
        val videos = realm.where(Video::class.java)
            .contains("title", text, Case.INSENSITIVE)
            .findAll()
            .sort("publishedTime", Sort.DESCENDING, "videoId", Sort.DESCENDING)

        // Merge 2 lists by timestamp.
        var ia = 0
        var iv = 0
        // Takes the article when its publishedTime compares greater or equal as a case-insensitive
        // string, so on equal times the article comes first; a null publishedTime makes !! throw.
        while (ia < articles.size && iv < videos.size) {
            val pa = articles[ia]!!.publishedTime!!
            val pv = videos[iv]!!.publishedTime!!
            if (pa.compareTo(pv, ignoreCase = true) >= 0) {
                items.add(articles[ia]!!.copy())
                ia++
            } else {
                items.add(videos[iv]!!.copy())
                iv++
            }
        }
        // Once one list runs out, the rest of the other list is appended in its existing order.
        while (ia < articles.size) {
            items.add(articles[ia]!!.copy())
            ia++
        }
        while (iv < videos.size) {
            items.add(videos[iv]!!.copy())
            iv++
        }

        items.forEach { item ->
            updateLikeState(item)
            item.apply {
                isOffline = isOffline(this)
                isDownloading = isDownloading(this)
            }
        }
        realm.close()
        return items.toList()
    }

    /**
     * Derives the shown count from the item's likeCount and its local records. A favorite record
     * with no activityId adds one; an unfavorite record subtracts one; no record leaves the count
     * unchanged and isLiked false. Example: likeCount 10 with a favorite whose activityId is empty
     * gives 11 and liked.
     */
    fun updateLikeState(contentItem: ContentItem) {
        var likeCount = contentItem.likeCount
        var isLiked = false
        val realm = openRealm()
        val favoriteItem =
            findCollectionItemInRealm(contentItem, MediaCollection.FAVORITES, realm) as CollectionItem?
        if (favoriteItem != null) {
            // A null and an empty activityId are treated alike, since onFavoriteSaved fills it
            // only after the remote like succeeds.
            if (favoriteItem.activityId == null || favoriteItem.activityId?.isEmpty()!!) {
                likeCount += 1
            }
            isLiked = true
        } else {
            // The unfavorite lookup runs only when no favorite record exists, so a favorite record
            // takes precedence.
            val unfavoriteItem =
                findCollectionItemInRealm(contentItem, MediaCollection.UNFAVORITES, realm) as CollectionItem?
            if (unfavoriteItem != null) {
                likeCount -= 1
            }
        }
        contentItem.apply {
            this.likeCount = likeCount
            this.isLiked = isLiked
        }
        realm.close()
    }

    fun isOffline(contentItem: ContentItem): Boolean =
        findCollectionItem(contentItem, MediaCollection.OFFLINE) != null

    fun isDownloading(contentItem: ContentItem): Boolean =
        appGlobal.isDownloading(contentItem)

    override fun like(contentItem: ContentItem): Task<Unit> {
        // New values are taken from the item's current ones, so likeCount 4 becomes 5.
        val likeCount = contentItem.likeCount + 1
        val timestamp = contentItem.timestamp + 1
        val realm = openRealm()
        val unfavoriteItem =
            findCollectionItemInRealm(contentItem, MediaCollection.UNFAVORITES, realm) as? CollectionItem
        if (unfavoriteItem != null) {
            // Restore the item as a favorite locally.
            val collectionItemDao = collectionItemDaoFactory.create(realm)
            realm.beginTransaction()
            // Reuses the unfavorite record by moving it into collection -2, ordered after the
            // current highest order there. This path makes no remote call and leaves timestamp
            // unchanged.
            unfavoriteItem.collectionId = -2
            unfavoriteItem.order = collectionItemDao.maxOrder(null, -2) + 1
            realm.commitTransaction()
            contentItem.apply {
                this.likeCount = likeCount
                this.isLiked = true
            }
            realm.close()
            return Task.forResult(Unit)
        }
        addContentItemInRealm(contentItem, MediaCollection.FAVORITES, realm)
        contentItem.apply {
            this.likeCount = likeCount
            this.timestamp = timestamp
            this.isLiked = true
        }
        realm.close()
        // Without an ItemRef, the like stays local only and the task completes at once.
        val itemRef = ItemRef.fromContentItem(contentItem) ?: return Task.forResult(Unit)
        // onFavoriteSaved runs only if likeItem succeeds; on failure, the favorite record keeps no
        // activityId.
        return contentDataSource.likeItem(itemRef)
            .onSuccess { onFavoriteSaved(contentItem, it) }
    }

    override fun unlike(contentItem: ContentItem): Task<Unit> {
        val realm = openRealm()
        val favoriteItem =
            findCollectionItemInRealm(contentItem, MediaCollection.FAVORITES, realm) as CollectionItem?
        if (favoriteItem == null) {
            realm.close()
            return Task.forResult(Unit)
        }
        contentItem.apply {
            likeCount -= 1
            timestamp += 1
            this.isLiked = false
        }
        // Only an empty string matches here; a null activityId goes on to the remote path below.
        if (favoriteItem.activityId?.isEmpty() == true) {
            // No remote activity to undo: remove the item locally.
            removeContentItemFromRealm(contentItem, MediaCollection.FAVORITES, realm)
            realm.close()
            return Task.forResult(Unit)
        }
        // The record is detached through the DAO, then kept in collection -5 with order 0 until
        // the remote lookup finishes.
        collectionItemDaoFactory.create(realm).detach(favoriteItem)
        realm.beginTransaction()
        favoriteItem.collectionId = -5
        favoriteItem.order = 0
        realm.commitTransaction()
        realm.close()
        val itemRef = ItemRef.fromContentItem(contentItem) ?: return Task.forResult(Unit)
        // The objects found by fetchLikeStatus are handed to onUnfavoriteSaved, which deletes
        // them.
        return contentDataSource.fetchLikeStatus(itemRef)
            .onSuccess { onUnfavoriteSaved(contentItem, it) }
    }

    /**
     * Stores the remote object's id as the favorite's activityId, which stops updateLikeState from
     * adding one and sends a later unlike down the remote path; the item is then also added to the
     * UNKNOWN collection.
     */
    private fun onFavoriteSaved(contentItem: ContentItem, task: Task<ParseObject>) {
        val realm = openRealm()
        val favoriteItem =
            findCollectionItemInRealm(contentItem, MediaCollection.FAVORITES, realm) as? CollectionItem
        if (favoriteItem != null) {
            realm.beginTransaction()
            favoriteItem.activityId = task.result.objectId
            realm.commitTransaction()
        }
        addContentItemInRealm(contentItem, MediaCollection.UNKNOWN, realm)
        realm.close()
    }

    private fun onUnfavoriteSaved(contentItem: ContentItem, task: Task<List<ParseObject>>) {
        // deleteEventually lets Parse queue each deletion and retry it when the network is
        // unavailable.
        task.result.forEach {
            it.deleteEventually()
        }
        val realm = openRealm()
        val unfavoriteItem =
            findCollectionItemInRealm(contentItem, MediaCollection.UNFAVORITES, realm) as? CollectionItem
        if (unfavoriteItem != null) {
            realm.beginTransaction()
            // Removing the unfavorite record ends the minus-one adjustment in updateLikeState.
            unfavoriteItem.deleteFromRealm()
            realm.commitTransaction()
        }
        addContentItemInRealm(contentItem, MediaCollection.UNKNOWN, realm)
        realm.close()
    }

    override fun searchRemote(text: String): Task<List<ContentItem>> {
        // Search from Searchable collection.
        // Searchable article may have no reference to actual content.
        val query = ParseQuery.getQuery<ParseObject>("Searchable")
        // The text is matched unchanged as a substring of title_lowercase.
        query.whereContains("title_lowercase", text)
        query.orderByDescending("pubtime")
        // include fetches the referenced item objects with each result, so toItemModel can read
        // them without another query.
        query.include("item")
        return query
            .findInBackground()
            .onSuccess {
                val result = mutableListOf<ContentItem>()
                it.result.forEach { searchItem ->
                    if (searchItem.containsKey("item")) {
                        val list = searchItem.getList<ParseObject>("item")
                        // An empty item list is skipped. A present list uses only its first
                        // object, and an item for which toItemModel returns null is dropped.
                        if (list != null && list.size == 0) return@forEach
                        searchItem.getList<ParseObject>("item")?.let { itemObjects ->
                            contentDataSource.toItemModel(itemObjects[0])?.apply {
                                updateLikeState(this)
                                isOffline = isOffline(this)
                                isDownloading = isDownloading(this)
                                result.add(this)
                            }
                        }
                    }
                }
                // Results keep the pubtime order of the query.
                result
            }
    }
}
