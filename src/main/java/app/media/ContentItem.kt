package app.media

import app.images.WebResourceController
import io.realm.RealmModel
import java.io.Serializable

/**
 * A playable or readable item of the app's content (an article or a video), kept in Realm and
 * passed between screens as an intent extra.
 */
interface ContentItem : RealmModel, Serializable, Comparable<ContentItem> {
    var objectId: String?
    var title: String?
    var subtitle: String?
    var cover: String?

    /** Length in seconds. */
    var duration: Int
    var publishedTime: String?
    var viewCount: Int
    var likeCount: Int

    /** Local states; null when unknown. */
    var isLiked: Boolean?
    var isOffline: Boolean?
    var isDownloading: Boolean?
    var timestamp: Long

    /** An id unique across item kinds, such as "article:12". */
    fun globalId(): String

    /** The item's folder, relative to the files directory. */
    fun getRelPath(): String

    /** Where a downloaded image of [url] is kept, relative to the item's folder. */
    fun getRelPathForImage(url: String): String

    fun updateInfoFrom(other: ContentItem)

    fun copy(): ContentItem

    /** Downloads the item's files for offline use; true when all arrived. */
    fun download(webResourceController: WebResourceController): Boolean
}
