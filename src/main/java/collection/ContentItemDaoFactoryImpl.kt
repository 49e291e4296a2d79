/*
 * Looks up articles and videos by a type name and a numeric id, maps an item back to that id, and
 * inserts items, with the DAO bound to the Realm given to create.
 */
package collection

import app.collection.ContentItemDaoFactory
import app.dao.ContentItemDao
import app.media.ContentItem
import io.realm.Realm
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

/** Articles and videos kept in Realm, known by articleId and videoId. */
class ContentItemDaoFactoryImpl : ContentItemDaoFactory {

    override fun create(realm: Realm): ContentItemDao = object : ContentItemDao {

        // Only "Article" and "Video" are recognised; any other type name gives null.
        override fun find(itemType: String, itemId: Int): ContentItem? = when (itemType) {
            "Article" -> realm.where(Article::class.java).equalTo("articleId", itemId).findFirst()
            "Video" -> realm.where(Video::class.java).equalTo("videoId", itemId).findFirst()
            else -> null
        }

        // Any item that is neither an Article nor a Video maps to 0.
        override fun toItemId(contentItem: ContentItem): Int = when (contentItem) {
            is Article -> contentItem.articleId
            is Video -> contentItem.videoId
            else -> 0
        }

        override fun insert(contentItem: ContentItem) {
            realm.beginTransaction()
            realm.insert(contentItem)
            realm.commitTransaction()
        }
    }
}
