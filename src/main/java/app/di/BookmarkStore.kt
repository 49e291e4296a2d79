/*
 * Shared in-memory state for content events. PublishSubjects deliver items only to observers that
 * are subscribed at the moment of emission, and two id sets track which articles and videos are
 * downloading.
 */
package app.di

import app.media.CollectionInfo
import app.media.ContentItem
import io.reactivex.rxjava3.subjects.PublishSubject
import javax.inject.Inject
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

/**
 * Holds the app-wide item subjects and, in memory, the ids of marked articles and videos.
 */
class BookmarkStore @Inject constructor() : AppGlobal {

    override val homeSubject: PublishSubject<ContentItem> = PublishSubject.create()
    override val downloadSubject: PublishSubject<ContentItem> = PublishSubject.create()
    override val playbackSubject: PublishSubject<ContentItem> = PublishSubject.create()
    override val progressSubject: PublishSubject<ContentItem> = PublishSubject.create()
    override val errorSubject: PublishSubject<ContentItem> = PublishSubject.create()
    override val collectionUpdates: PublishSubject<CollectionInfo> = PublishSubject.create()
    override val mediaServiceConnected: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Sets make marking idempotent: marking an id twice keeps one entry, and unmarking an absent
     * id does nothing. Articles and videos use separate sets, so equal numbers never collide.
     */
    val articleIds = mutableSetOf<Int>()
    val videoIds = mutableSetOf<Int>()

    /**
     * A ContentItem that is neither Article nor Video is never tracked and always reports false.
     */
    override fun isMarkedDownloading(item: ContentItem): Boolean = when (item) {
        is Article -> item.articleId in articleIds
        is Video -> item.videoId in videoIds
        else -> false
    }

    override fun markDownloading(item: ContentItem) {
        when (item) {
            is Article -> articleIds.add(item.articleId)
            is Video -> videoIds.add(item.videoId)
        }
    }

    override fun unmarkDownloading(item: ContentItem) {
        when (item) {
            is Article -> articleIds.remove(item.articleId)
            is Video -> videoIds.remove(item.videoId)
        }
    }
}
