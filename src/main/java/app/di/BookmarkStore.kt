package app.di

import app.media.ContentItem
import javax.inject.Inject
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

/**
 * Holds the app-wide item subjects and, in memory, the ids of marked articles and videos.
 */
class BookmarkStore @Inject constructor() : AppGlobal {

    override val homeSubject: p7.a_2<ContentItem> = p7.a_2.p()
    override val downloadSubject: p7.a_2<ContentItem> = p7.a_2.p()
    override val playbackSubject: p7.a_2<ContentItem> = p7.a_2.p()
    override val progressSubject: p7.a_2<ContentItem> = p7.a_2.p()
    override val errorSubject: p7.a_2<ContentItem> = p7.a_2.p()

    /**
     * Ids live only in memory and are lost when the process ends. Articles and videos are kept in
     * separate sets, so an equal id on each never collides. Adding twice and then removing once
     * leaves the id unmarked.
     */
    val articleIds = mutableSetOf<String>()
    val videoIds = mutableSetOf<String>()

    /**
     * Items that are neither Article nor Video are never marked, and add and remove ignore them.
     */
    override fun isFavorite(item: ContentItem): Boolean = when (item) {
        is Article -> item.articleId in articleIds
        is Video -> item.videoId in videoIds
        else -> false
    }

    override fun addFavorite(item: ContentItem) {
        when (item) {
            is Article -> articleIds.add(item.articleId)
            is Video -> videoIds.add(item.videoId)
        }
    }

    override fun removeFavorite(item: ContentItem) {
        when (item) {
            is Article -> articleIds.remove(item.articleId)
            is Video -> videoIds.remove(item.videoId)
        }
    }
}
