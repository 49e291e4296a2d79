package app.collections

import app.links.MediaCollection
import app.media.CollectionInfo
import app.media.ContentItem
import bolts.Task
import com.parse.ParseObject
import com.parse.ParseQuery
import remote.ContentDataSource

/**
 * Base of the server data source: the calls made from the queries its subclass builds.
 */
abstract class CollectionRepository : ContentDataSource {

    /** One page of a class's items, newest first: [limit] items after the first [skip]. */
    override fun queryItems(className: String, filters: Map<String, Any>?, limit: Int, skip: Int): Task<List<ContentItem>> =
        buildItemQuery(className, filters, skip, limit).findInBackground()
            .onSuccess { task -> task.result.mapNotNull { toItemModel(it) } }

    override fun fetchCollectionByName(name: String): Task<CollectionInfo> =
        ParseQuery.getQuery<ParseObject>("Collection").whereEqualTo("name", name).getFirstInBackground()
            .onSuccess<CollectionInfo> { MediaCollection.fromParseObject(it.result) }
}
