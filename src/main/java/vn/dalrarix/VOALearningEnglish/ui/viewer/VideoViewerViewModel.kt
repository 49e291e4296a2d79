package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.content.Context
import android.net.Uri
import app.analytics.Analytics
import app.analytics.Referrer
import app.collection.CollectionService
import app.di.AppConfig
import app.di.AppSettings
import app.images.WebResourceController
import app.links.MediaCollection
import app.media.ContentItem
import bolts.Task
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import vn.dalrarix.VOALearningEnglish.data.models.Video

/**
 * The older video viewer's state: the video, its collection and position, its stream, what plays
 * next and what a cast device is given.
 */
class VideoViewerViewModel(
    val video: Video,
    playlistInfo: MediaCollection?,
    index: Int,
    private val appConfig: AppConfig,
    collectionService: CollectionService,
    private val webResourceController: WebResourceController,
    private val appSettings: AppSettings
) : PlayerViewModel(playlistInfo, index, collectionService) {

    /** Where the video was opened from; the watch is recorded with it (the collection wins). */
    var referrer: Referrer? = null
        set(value) {
            field = value
            video.trackWatch(playlistInfo?.asReferrer() ?: value)
        }

    /** The media a cast device loads, once the stream is known. */
    var castMediaInfo: MediaInfo? = null
        private set

    /** The banner's ad unit for videos. */
    val bannerAdUnit: String
        get() = appConfig.videoLabel()

    /** Related items to bind when the video was not opened from a collection: none to load. */
    val loadTask: Task<Any?> = Task.forResult(null)

    /** The next item of the collection, or null at its end or without one. */
    val nextItem: ContentItem?
        get() = if (index >= 0) playlist.getOrNull(index + 1) else null

    /** Plays on to the next item unless the one item repeats (as the media service does). */
    val isAutoPlay: Boolean
        get() = appSettings.repeatMode != AppSettings.RepeatMode.ONE

    /** The stream's URL (the downloaded file first) and the headers to open it with. */
    val videoSourceTask: Task<Pair<String, Map<String, String>>?>
        get() = video.getStreamUrl(appSettings.videoQuality(), webResourceController).onSuccess { task ->
            val url = task.result
            castMediaInfo = buildMediaInfo(url)
            Pair(url, emptyMap<String, String>())
        }

    override fun getArticle(): ContentItem = video

    fun getCurrentIndex(): Int = index

    fun getMediaInfo(context: Context): MediaInfo = castMediaInfo ?: buildMediaInfo(video.streamUrl ?: video.determineVideoUrl(appSettings.videoQuality()))

    /** Counts the screen and adds the video to the history (not when opened from the history). */
    fun initialize() {
        Analytics.logScreen("video")
        video.addToDeviceIndex(webResourceController.context)
        if (playlistInfo?.collectionId == -4) return
        Task.callInBackground { collectionService.addToCollection(video, MediaCollection.HISTORY) }
    }

    /** Flips the like and stores it: true likes, false unlikes; the collection service counts it. */
    fun toggleLike() {
        video.isLiked = video.isLiked != true
        if (video.isLiked == true) {
            collectionService.like(video)
        } else {
            collectionService.unlike(video)
        }
    }

    private fun buildMediaInfo(url: String): MediaInfo {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, video.title ?: "")
        video.cover?.let { metadata.addImage(WebImage(Uri.parse(it))) }
        return MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/mp4")
            .setMetadata(metadata)
            .setStreamDuration(video.duration * 1000L)
            .build()
    }
}
