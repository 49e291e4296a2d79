package app.di

import app.media.CollectionInfo
import app.media.ContentItem
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * App-wide event streams and the set of items being downloaded (BookmarkStore).
 */
interface AppGlobal {
    val homeSubject: PublishSubject<ContentItem>
    val downloadSubject: PublishSubject<ContentItem>
    val playbackSubject: PublishSubject<ContentItem>
    val progressSubject: PublishSubject<ContentItem>
    val errorSubject: PublishSubject<ContentItem>
    val collectionUpdates: PublishSubject<CollectionInfo>
    val mediaServiceConnected: PublishSubject<Unit>

    fun isMarkedDownloading(item: ContentItem): Boolean
    fun markDownloading(item: ContentItem)
    fun unmarkDownloading(item: ContentItem)

    // The names callers read for the same streams and the same set.
    val itemUpdates get() = downloadSubject
    fun videoEvents() = homeSubject
    fun playlistEvents() = playbackSubject
    fun miniPlayerUpdates() = mediaServiceConnected
    fun isDownloading(item: ContentItem) = isMarkedDownloading(item)
    fun isDownloaded(item: ContentItem) = isMarkedDownloading(item)
}
