/*
 * Converts content items, collection entries and incoming URL paths into typed ItemRef deep-link
 * references, and builds a share chooser for an item's link. The two model mappings and
 * getShareLink recognise only Article and Video, and return null for any other kind.
 * createShareIntent builds on getShareLink, so an item without a link yields no intent.
 */
package app.links

import android.content.Intent
import app.media.ContentItem
import app.media.ItemRef
import app.media.ItemRef.DeepLinkType
import app.util.StoragePaths
import media.CollectionEntry
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

fun ItemRef.Companion.fromContentItem(contentItem: ContentItem): ItemRef? =
    when (contentItem) {
        is Article -> ItemRef(DeepLinkType.ARTICLE, "${contentItem.articleId}")
        is Video -> ItemRef(DeepLinkType.VIDEO, "${contentItem.videoId}")
        else -> null
    }

fun ItemRef.Companion.fromCollectionItem(collectionItem: CollectionEntry): ItemRef? =
    DeepLinkType.fromItemType(collectionItem.itemType)
        ?.let { type -> ItemRef(type, collectionItem.itemId.toString()) }

/**
 * Video and program paths need a numeric id after the prefix, so "/videos/42" gives VIDEO "42" and
 * "/videos/abc" gives null. A playlist id is kept as raw text. Any other path is read as an
 * article whose id is the number before the first dash of the last segment, so
 * ".../123-some-title" gives ARTICLE "123".
 */
fun ItemRef.Companion.fromPath(path: String): ItemRef? {
    return if (path.startsWith("/videos/")) {
        val idStr = path.substring("/videos/".length)
        val id = idStr.toIntOrNull() ?: return null
        ItemRef(DeepLinkType.VIDEO, "$id")
    } else if (path.startsWith("/programs/")) {
        val idStr = path.substring("/programs/".length)
        val id = idStr.toIntOrNull() ?: return null
        ItemRef(DeepLinkType.PROGRAM, "$id")
    } else if (path.startsWith("/playlists/")) {
        val idStr = path.substring("/playlists/".length)
        ItemRef(DeepLinkType.PLAYLIST, idStr)
    } else {
        val basename = StoragePaths.lastPathSegment(path)
        val articleIdStr = basename.split("-").getOrNull(0) ?: return null
        articleIdStr.toIntOrNull()?.let { ItemRef(DeepLinkType.ARTICLE, "$it") }
    }
}

fun ContentItem.getShareLink(): String? =
    when (this) {
        is Article -> branchLink
        is Video -> branchLink
        else -> null
    }

/**
 * Returns null when the item has no share link. Otherwise it wraps a plain-text ACTION_SEND, with
 * the title as subject and the link as body, in a chooser.
 */
fun ContentItem.createShareIntent(): Intent? {
    val link = getShareLink() ?: return null
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, link)
    }
    return Intent.createChooser(intent, "Share via...")
}
