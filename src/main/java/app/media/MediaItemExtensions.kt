/*
 * Adds ordering, copying and cover-image helpers to ContentItem. compareByPublishedTime orders
 * items by their publishedTime string and breaks ties with globalId. resolveCoverUrl prefers an
 * existing local file for the cover. loadCoverBitmap tries the controller's image stream first and
 * then that local path. fetchCoverTask decodes the cover on a background thread and finishes a
 * Bolts task through a TaskCompletionSource.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.images.ResourceType
import app.images.WebResourceController
import app.state.ItemStateChecker
import app.util.StoragePaths
import bolts.Task
import bolts.TaskCompletionSource

fun ContentItem.compareByPublishedTime(other: ContentItem): Int {
    var result: Int

    // An item without a publishedTime sorts before one that has it. When both lack it, result
    // stays 0 and globalId decides.
    if (this.publishedTime == null && other.publishedTime != null) {
        return -1
    }

    if (this.publishedTime != null && other.publishedTime == null) {
        return 1
    }

    result = 0

    if (this.publishedTime != null && other.publishedTime != null) {
        // This is a case-insensitive lexical string comparison, so "9" sorts after "10".
        result = this.publishedTime!!.compareTo(other.publishedTime!!, ignoreCase = true)
    }

    if (result != 0) {
        return result
    }

    // Equal publish times fall back to the global id
    result = this.globalId().compareTo(other.globalId())

    return result
}

fun ContentItem.copyFrom(other: ContentItem) {
    // When either item fails isUsable, nothing is copied.
    if (ItemStateChecker.isUsable(this) && ItemStateChecker.isUsable(other)) {
        this.objectId = other.objectId
        this.title = other.title
        this.subtitle = other.subtitle
        this.cover = other.cover
        this.duration = other.duration
        this.publishedTime = other.publishedTime
        this.viewCount = other.viewCount
        this.likeCount = other.likeCount
        this.timestamp = other.timestamp

        // These three flags are kept when the source value is null, while the fields above are
        // copied even when null.
        if (other.isLiked != null) {
            this.isLiked = other.isLiked!!
        }

        if (other.isOffline != null) {
            this.isOffline = other.isOffline
        }

        if (other.isDownloading != null) {
            this.isDownloading = other.isDownloading
        }
    }
}

fun ContentItem.resolveCoverUrl(context: Context): String? {
    var resolvedCover = this.cover?.trim()

    if (resolvedCover != null) {
        // A cover of only whitespace counts as absent.
        if (resolvedCover.isEmpty()) {
            return null
        }

        // Prefer a locally stored copy of the cover when one exists
        val filePath = getRelPath() + "/" + getRelPathForImage(resolvedCover)
        val filePathResolved = StoragePaths.findExistingFile(context, filePath)

        // When no existing file is found, the trimmed cover value itself is returned.
        if (filePathResolved != null) {
            resolvedCover = filePathResolved
        }

        return resolvedCover
    } else {
        return null
    }
}

fun ContentItem.loadCoverBitmap(webResourceController: WebResourceController): Bitmap? {
    val localCover = this.cover ?: return null
    var bitmap: Bitmap? = null
    // use closes the stream even when returning early from inside the block.
    webResourceController.openImageStream(localCover)?.use {
        bitmap = BitmapFactory.decodeStream(it)
        if (bitmap != null) {
            return bitmap
        }
    }

    val resolved = this.resolveCoverUrl(webResourceController.context)
    if (resolved == null) {
        return null
    } else if (resolved.startsWith("/")) {
        bitmap = BitmapFactory.decodeFile(resolved)
        return bitmap
    }

    return null
}

fun ContentItem.fetchCoverTask(webResourceController: WebResourceController): Task<Bitmap> {
    val cover = this.cover
    val taskSource = TaskCompletionSource<Bitmap>()

    // A missing cover fails at once without starting background work.
    return if (cover == null) {
        Task.forError(java.lang.Exception("Cover url is not available."))
    } else {
        Task.callInBackground { fetchCoverBitmap(webResourceController, cover, taskSource) }
        // The returned task completes only when fetchCoverBitmap sets a result or an error on
        // taskSource.
        taskSource.task
    }
}

private fun fetchCoverBitmap(
    webResourceController: WebResourceController,
    url: String,
    taskSource: TaskCompletionSource<Bitmap>
) {
    webResourceController.getResourceStream(url, ResourceType.IMAGE)?.use {
        val bitmap = BitmapFactory.decodeStream(it)
        if (bitmap != null) {
            taskSource.setResult(bitmap)
            return
        }
    }

    // Reached when no stream is returned or decoding fails; the error carries no message.
    taskSource.setError(java.lang.Exception())
}

fun getItemDirectory(item: ContentItem, context: Context): String {
    val filesDir = StoragePaths.getFilesDirPath(context)
    return "$filesDir/${item.getRelPath()}"
}

fun getItemTypeName(item: ContentItem): String {
    return item::class.java.simpleName
}
