/*
 * Reads and writes media collections, their items, shares, suggestions and likes on a Parse
 * backend, and returns each result as a Bolts Task. Queries fetch only the field lists kept in the
 * companion object. Each fetched Collection passes through toCollectionWithItems, which builds a
 * MediaCollection info and turns stored entries into content models or ItemRef placeholders. The
 * fetch methods then rewrite info.userId as an ownership marker: null for the user's own or system
 * collections, or the suggested or liked marker for other collections. Writes either address a
 * collection by objectId, or in setCollectionItems first look it up by uid and collection_id.
 */
package app.collections.remote

import app.collections.CollectionRepository
import app.collections.CollectionWithItems
import app.di.AppLaunchGate
import app.links.MediaCollection
import app.media.CollectionInfo
import app.media.ContentItem
import app.media.ItemRef
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import bolts.Task
import media.player.ParseSessionHelper
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

class ParseCollectionRepository : CollectionRepository() {

    companion object {
        /**
         * Keys passed to selectKeys for Article queries in buildItemQuery and fetchItem; any key
         * missing here comes back without data on the fetched object.
         */
        val articleFields = listOf(
            "article_id", "title", "subtitle", "cover", "hero", "audio",
            "duration", "cf_url", "audio_hq", "original_pubtime", "view_count", "like_count", "branch_link",
            "audio_caption_ok"
        )
        val videoFields = listOf(
            "video_id", "title", "subtitle", "cover", "duration",
            "video_url", "yt_url", "video_mobile", "video_hq", "pubtime", "view_count", "like_count", "branch_link"
        )
        /**
         * "owner.name" reads a field through the owner pointer; callers drop it with filterNot
         * startsWith("owner") when owner data is not wanted, and prefix every entry with
         * "collection." or "collections." to select inside a nested object.
         */
        val collectionFields = listOf(
            "uid", "collection_id", "name", "owner.name", "branch_link"
        )
    }

    /**
     * Stored items may be fetched ParseObjects, when the query used include("items"), or plain
     * maps carrying itemType and itemId; any other entry is ignored. For example, a map with a
     * known itemType and itemId 42 becomes an ItemRef with id "42", while an unknown type, a
     * missing key or a null id skips the entry.
     */
    fun toCollectionWithItems(collection: ParseObject): CollectionWithItems {
        val info = MediaCollection.fromParseObject(collection)
        // Clearing the owner when it is the signed-in user makes a null userId mean "mine", the
        // same meaning fetchCollection relies on when it falls back to the current user.
        if (info.userId == AppLaunchGate.currentUserId()) {
            info.userId = null
            info.userName = null
        }
        val items = mutableListOf<Any>()
        // A collection with no items field yields an empty list, so itemCount becomes 0.
        val itemObjects = collection.getList<Any>("items") ?: emptyList<Map<String, Any>>()
        for (o in itemObjects) {
            if (o is ParseObject) {
                toItemModel(o)?.let { items.add(it) }
            } else if (o is Map<*, *>) {
                val type = o["itemType"] as String? ?: continue
                val deepLinkType = ItemRef.DeepLinkType.fromValue(type) ?: continue
                val itemId = o["itemId"] as Int? ?: continue
                items.add(ItemRef(deepLinkType, itemId.toString()))
            }
        }
        // Counts only the entries that were kept, so this can be lower than the length of the
        // stored list.
        info.itemCount = items.size
        return CollectionWithItems(info, items)
    }

    /**
     * Selects no items, so only the collection's info is returned; if no row matches, the fault
     * from getFirstInBackground passes through onSuccess unchanged.
     */
    override fun fetchCollectionById(objectId: String): Task<CollectionInfo> {
        val query = ParseQuery.getQuery<ParseObject>("Collection")
        query.whereEqualTo("objectId", objectId)
        query.selectKeys(collectionFields)
        return query.getFirstInBackground().onSuccess<CollectionInfo> { task ->
            val info = MediaCollection.fromParseObject(task.result)
            if (info.userId == AppLaunchGate.currentUserId()) {
                info.userId = null
                info.userName = null
            }
            info
        }
    }

    override fun fetchCollection(collectionInfo: CollectionInfo): Task<CollectionWithItems> {
        // The current-user fallback matters only in the uid branch below; with neither id
        // available the task faults before any query is sent.
        val userId = collectionInfo.userId ?: AppLaunchGate.currentUserId() ?: return Task.forError(Exception())
        val query = ParseQuery.getQuery<ParseObject>("Collection")
        // Precedence is objectId first, then system playlist, then uid plus collection_id.
        if (collectionInfo.objectId != null) {
            query.whereEqualTo("objectId", collectionInfo.objectId)
        } else if (collectionInfo.isSystemPlaylist) {
            // System playlists have no uid, so they are matched by collection_id only
            query.whereDoesNotExist("uid")
            query.whereEqualTo("collection_id", collectionInfo.collectionId)
        } else {
            query.whereEqualTo("uid", userId)
            query.whereEqualTo("collection_id", collectionInfo.collectionId)
        }

        // Owner fields are only selected when the collection carries a user id
        val baseFields = (if (collectionInfo.userId != null) {
            collectionFields
        } else {
            collectionFields.filterNot { it.startsWith("owner") }
        }) + "items"

        query.selectKeys(baseFields)
        // Fetches item pointers as full objects so toCollectionWithItems can convert them through
        // toItemModel.
        query.include("items")
        // The caller's userId replaces whatever toCollectionWithItems set, so a null input stays
        // null and a non-null input is kept even when it equals the current user.
        return query.getFirstInBackground().onSuccess { task ->
            toCollectionWithItems(task.result).also { wrapper ->
                wrapper.info.userId = collectionInfo.userId
            }
        }
    }

    override fun deleteCollection(collectionInfo: CollectionInfo): Task<Unit> {
        // Only the objectId is set, which is enough to delete; a missing objectId faults without a
        // network call.
        val collection = ParseObject("Collection")
        collection.objectId = collectionInfo.objectId ?: return Task.forError(Exception())
        return collection.deleteInBackground().onSuccess { }
    }

    override fun unshareCollection(collectionInfo: CollectionInfo): Task<Unit> {
        val user = ParseUser.getCurrentUser() ?: return Task.forError(Exception())
        val collection = ParseObject.createWithoutData("Collection", collectionInfo.objectId)
        val query = ParseQuery<ParseObject>("CollectionShared")
        query.whereEqualTo("user", user)
        query.whereEqualTo("collection", collection)
        // deleteEventually only queues each deletion, so the returned task succeeds without
        // waiting for the records to be removed.
        return query.findInBackground().onSuccess {
            // Delete all found share records
            for (shareRecord in it.result) {
                shareRecord.deleteEventually()
            }
        }
    }

    /**
     * Only published rows are returned. Article and Video are sorted newest first, with the id as
     * a tie-break, and limited to their field lists; any other class name gets neither ordering
     * nor field selection. Paging works through skip and limit: skip 20 with limit 20 returns rows
     * 21 to 40.
     */
    override fun buildItemQuery(
        className: String,
        filters: Map<String, Any>?,
        skip: Int,
        limit: Int
    ): ParseQuery<ParseObject> {
        val query = ParseQuery.getQuery<ParseObject>(className)
        query.whereEqualTo("status", "published")
        when (className) {
            "Article" -> {
                query.orderByDescending("original_pubtime")
                query.addDescendingOrder("article_id")
                query.selectKeys(articleFields)
            }

            "Video" -> {
                query.orderByDescending("pubtime")
                query.addDescendingOrder("video_id")
                query.selectKeys(videoFields)
            }
        }

        // Only the "program" key of filters is used, and it is matched against the "programs"
        // field; every other key is ignored.
        filters?.let {
            (it["program"] as String?)?.let { program ->
                query.whereEqualTo("programs", program)
            }
        }
        query.setSkip(skip)
        query.setLimit(limit)
        return query
    }

    override fun fetchSuggestedCollections(): Task<List<CollectionWithItems>> {
        // A signed-out user gets an empty list instead of an error.
        val user = ParseUser.getCurrentUser()
            ?: return Task.forResult<List<CollectionWithItems>>(emptyList<CollectionWithItems>())

        val query = ParseQuery<ParseObject>("CollectionSuggested")
        query.whereEqualTo("user", user)
        query.include("collections")

        // Prepend "collections." to each field to select fields from the nested object.
        val collectionFieldSelects = collectionFields.map { "collections.$it" }
        // Only collectionFields of each nested collection are selected, and items is not among
        // them.
        query.selectKeys(collectionFieldSelects)

        // Faults when the user has no CollectionSuggested row; entries that are not ParseObjects
        // are dropped at the mapNotNull below.
        return query.getFirstInBackground().onSuccess { task ->
            val suggestionDocument = task.result
            val suggestedCollections = suggestionDocument.get("collections") as? List<*> ?: emptyList<Any>()

            suggestedCollections.mapNotNull { it as? ParseObject }.map { collection ->
                toCollectionWithItems(collection).also { wrapper ->
                    // Mark it as a suggested collection.
                    wrapper.info.userId = MediaCollection.USER_ID_SYSTEM_SUGGESTED
                }
            }
        }
    }

    override fun fetchSystemCollections(): Task<List<CollectionWithItems>> {
        val userId = AppLaunchGate.currentUserId() ?: return Task.forError(Exception())
        val query = ParseQuery<ParseObject>("Collection")
        query.whereEqualTo("uid", userId)
        query.whereLessThanOrEqualTo("collection_id", -1000) // Collection ids of -1000 and below
        query.selectKeys(collectionFields.filterNot { it.startsWith("owner") } + "items")
        query.include("items")
        // Most recently updated collections come first.
        query.orderByDescending("updatedAt")
        return query.findInBackground().onSuccess {
            // Each result yields a wrapper, so this keeps every row; the owner is cleared because
            // these system collections belong to the current user.
            it.result.mapNotNull { collection ->
                toCollectionWithItems(collection).also { wrapper ->
                    wrapper.info.userId = null
                    wrapper.info.userName = null
                }
            }
        }
    }

    override fun fetchSharedCollections(): Task<List<CollectionWithItems>> {
        // A signed-out user gets an empty list instead of an error.
        val user =
            ParseUser.getCurrentUser() ?: return Task.forResult<List<CollectionWithItems>>(emptyList<CollectionWithItems>())

        val query = ParseQuery<ParseObject>("CollectionShared")
        query.whereEqualTo("user", user)
        query.include("collection") // Include the Collection object itself

        // Prepend "collection." to each field to select fields from the nested object.
        val collectionFieldSelects = collectionFields.map { "collection.$it" }
        query.selectKeys(collectionFieldSelects)

        // Orders by the share record's updatedAt, not the collection's.
        query.orderByDescending("updatedAt")

        return query.findInBackground().onSuccess { task ->
            val sharedDocuments = task.result
            // Share records whose collection pointer is missing are dropped.
            val collections = sharedDocuments.mapNotNull { it.getParseObject("collection") }
            collections.map { collection ->
                toCollectionWithItems(collection).also { wrapper ->
                    // Collections without a user id are marked as liked.
                    wrapper.info.userId = wrapper.info.userId ?: MediaCollection.USER_ID_SYSTEM_LIKED
                }
            }
        }
    }

    override fun fetchItem(itemRef: ItemRef): Task<ContentItem?> {
        // The id must parse as an Int; a value such as "abc" makes the task fault.
        val id = itemRef.id.toIntOrNull()
        if (id != null) {
            // The deep-link type's value doubles as the Parse class name; only ARTICLE and VIDEO
            // are looked up, and every other type faults.
            val query = ParseQuery.getQuery<ParseObject>(itemRef.type.value)
            when (itemRef.type) {
                ItemRef.DeepLinkType.ARTICLE -> query.whereEqualTo("article_id", id).selectKeys(articleFields)
                ItemRef.DeepLinkType.VIDEO -> query.whereEqualTo("video_id", id).selectKeys(videoFields)
                else -> return Task.forError(Exception())
            }
            return query.getFirstInBackground().onSuccess {
                toItemModel(it.result)
            }
        }
        return Task.forError(Exception())
    }

    override fun createCollection(name: String): Task<CollectionInfo> {
        val user = AppLaunchGate.currentUserId() ?: return Task.forError(Exception())
        val collection = ParseObject("Collection")
        collection.put("uid", user)
        collection.put("name", name)
        // collection_id will be generated by the backend

        return collection.saveInBackground().onSuccess<CollectionInfo> {
            // Runs only after a successful save, when the backend-generated collection_id should
            // be present on the object.
            buildCollectionInfo(collection, name, it)
        }
    }

    /**
     * Builds a CollectionInfo object from a newly created ParseObject and its task result.
     */
    private fun buildCollectionInfo(collection: ParseObject, name: String, task: Task<*>): CollectionInfo {
        // A missing collection_id throws here, and the Bolts continuation turns that exception
        // into a faulted task.
        val collectionId =
            collection.getNumber("collection_id")?.toInt() ?: throw Exception()
        // A null userId marks the new collection as the current user's own.
        return MediaCollection(null, collectionId, name).apply {
            objectId = collection.objectId
            createdAt = collection.createdAt
            updatedAt = collection.createdAt // A new object's updatedAt mirrors createdAt
        }
    }

    override fun setCollectionItems(collectionInfo: CollectionInfo, items: List<Any>): Task<ParseObject> {
        // A null or empty objectId takes the lookup path; otherwise the collection is written
        // directly by objectId.
        if (collectionInfo.objectId.isNullOrEmpty()) {
            // No objectId: find the collection by uid and collection_id, or create it.
            val userId = AppLaunchGate.currentUserId() ?: return Task.forError(Exception())
            val query = ParseQuery.getQuery<ParseObject>("Collection")
            query.whereEqualTo("uid", userId)
            query.whereEqualTo("collection_id", collectionInfo.collectionId)

            // Find the existing collection or prepare to create a new one.
            return query.getFirstInBackground().continueWithTask {
                // On a faulted task the result is null, so both a miss and an error reach the same
                // branch.
                val collection = it.result
                // A miss, or a query failure, creates a new collection only when
                // ParseSessionHelper.isObjectNotFoundError accepts the error. Any other case
                // faults with a bare Exception.
                if (it.isFaulted || collection == null) {
                    // Not found, so create it.
                    if (!ParseSessionHelper.isObjectNotFoundError(it.error)) {
                        return@continueWithTask Task.forError<ParseObject>(Exception())
                    }
                    val newCollection = ParseSessionHelper.createObject("Collection")
                    newCollection.put("uid", userId)
                    newCollection.put("collection_id", collectionInfo.collectionId)
                    newCollection.put("items", items)
                    newCollection.put("name", collectionInfo.name)
                    // Resolves with the newly saved object so callers can read its objectId.
                    newCollection.saveInBackground().onSuccess { newCollection }
                } else {
                    // Found, so update it.
                    collection.put("items", items)
                    collection.put("name", collectionInfo.name)
                    collection.saveInBackground().onSuccess { collection }
                }
            }
        } else {
            // Has an objectId, so save it directly.
            val collection = ParseSessionHelper.createObject("Collection", collectionInfo.objectId)
            collection.put("name", collectionInfo.name)
            collection.put("items", items)
            return collection.saveInBackground().onSuccess { collection }
        }
    }

    /**
     * A missing objectId faults before anything is queued.
     */
    override fun updateCollection(collectionInfo: CollectionInfo, extras: Map<String, Any>?): Task<Unit> {
        val collection = ParseObject("Collection")
        collection.objectId = collectionInfo.objectId ?: return Task.forError(Exception())
        collection.put("name", collectionInfo.name)
        // Extras are applied after the name, so an extras entry keyed "name" replaces
        // collectionInfo.name.
        extras?.forEach { (key, value) -> collection.put(key, value) }
        // saveEventually only queues the write, so the task returned next succeeds even if the
        // save later fails.
        collection.saveEventually()
        return Task.forResult(Unit)
    }

    override fun shareCollection(collectionInfo: CollectionInfo): Task<ParseObject> {
        val user = ParseUser.getCurrentUser() ?: return Task.forError(Exception())
        // The pointer is built from objectId alone, and the same pointer serves both the duplicate
        // check and the new share record.
        val collection = ParseObject.createWithoutData("Collection", collectionInfo.objectId)
        // Query to check if it's already shared to avoid duplicates
        val query = ParseQuery<ParseObject>("CollectionShared")
        query.whereEqualTo("user", user)
        query.whereEqualTo("collection", collection)
        // onSuccessTask chains the save, so the returned task completes only after a new share
        // record is stored.
        return query.findInBackground().onSuccessTask {
            if (it.result.isNotEmpty()) {
                Task.forResult(it.result[0]) // Already shared
            } else {
                val shared = ParseObject("CollectionShared")
                shared.put("user", user)
                shared.put("collection", collection)
                shared.saveInBackground().onSuccess { shared }
            }
        }
    }

    /**
     * Each call saves a new Activity row. The like is keyed to the device installation, not the
     * user, and object_id joins the lowercased type value and id, so type value Video with id 7
     * gives "video:7". The public ACL is applied before saving.
     */
    override fun likeItem(itemRef: ItemRef): Task<ParseObject> {
        val activity = ParseObject("Activity")
        activity.put("action", "like")
        activity.put("installation", ParseInstallation.getCurrentInstallation()) // Link to current installation
        activity.put("object_id", "${itemRef.type.value.lowercase()}:${itemRef.id}")
        activity.acl = ParseSessionHelper.createPublicAcl()
        return activity.saveInBackground().onSuccess { activity }
    }

    /**
     * Matches the same installation and object_id format that likeItem writes; an empty list means
     * no like is recorded.
     */
    override fun fetchLikeStatus(itemRef: ItemRef): Task<List<ParseObject>> {
        val query = ParseQuery.getQuery<ParseObject>("Activity")
        query.whereEqualTo("action", "like")
        query.whereEqualTo("installation", ParseInstallation.getCurrentInstallation()) // Check for current installation
        query.whereEqualTo("object_id", "${itemRef.type.value.lowercase()}:${itemRef.id}")
        // Bypasses the query cache, so the result comes from the server.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY)
        return query.findInBackground()
    }

    /**
     * Other class names give null, which toCollectionWithItems skips and fetchItem returns as its
     * result.
     */
    override fun toItemModel(obj: ParseObject): ContentItem? {
        return when (obj.className) {
            "Article" -> Article.fromParseObject(obj)
            "Video" -> Video.fromParseObject(obj)
            else -> null
        }
    }
}
