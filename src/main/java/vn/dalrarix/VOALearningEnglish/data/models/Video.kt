/*
 * A video record that Realm stores and that can be serialized, built from a Parse row or a push
 * payload, with helpers to choose a playback URL, download files, log watches and add the video to
 * the device's app index. getStreamUrl checks the local file at getVideoFilePath first and fetches
 * remotely only when that file is absent, so download and getStreamUrl must agree on that path.
 * The three URL fields pass through TextUtil on every get and set, so callers and copies see
 * decoded values while Realm keeps the encoded form. The last group of members sends older screens
 * to MainApplication's shared collection service and resource controller.
 */
package vn.dalrarix.VOALearningEnglish.data.models

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import app.links.MediaCollection
import app.media.ItemRef
import com.parse.GetCallback
import com.parse.ParseQuery
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.activities.VideoViewActivity
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.parse.ParseInstallation
import com.parse.ParseObject
import bolts.Task
import app.analytics.Referrer
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.io.IOException
import java.io.Serializable
import app.logging.AppLogger
import app.media.ContentItem
import app.media.compareByPublishedTime
import app.media.copyFrom
import app.media.getItemDirectory
import app.di.AppSettings
import app.util.StoragePaths
import app.util.TextUtil
import app.images.ResourceType
import app.images.WebResourceController

/**
 * Serializable lets the whole object travel as an Intent extra in openPlayer, and serialVersionUID
 * in the companion pins its serial form.
 */
open class Video : RealmObject(), Serializable, ContentItem {
    /**
     * videoId is the Realm primary key and also feeds getRelPath, globalId, the index URL and the
     * Parse lookup.
     */
    @PrimaryKey
    var videoId: Int = 0

    override var objectId: String? = null
    override var title: String? = null
    override var subtitle: String? = null
    override var cover: String? = null
    override var duration: Int = 0
    override var viewCount: Int = 0
    override var likeCount: Int = 0
    override var publishedTime: String? = null
    override var timestamp: Long = 0

    /**
     * Holds the byte count from the last successful download, and updateInfoFrom keeps it when the
     * source reports zero.
     */
    var videoSize: Long = 0

    @Ignore
    override var isLiked: Boolean? = null
    @Ignore
    override var isOffline: Boolean? = null
    @Ignore
    override var isDownloading: Boolean? = null

    // stored encoded, exposed decoded
    var videoUrl: String? = null
        get() = TextUtil.decodeShifted(field)
        set(videoUrl) {
            field = TextUtil.encodeShifted(videoUrl)
        }

    var ytUrl: String? = null
    var branchLink: String? = null

    /**
     * Uses the same encoding as videoUrl, and determineVideoUrl reads it when quality is 1.
     */
    var video_hq: String? = null
        get() = TextUtil.decodeShifted(field)
        set(video_hq) {
            field = TextUtil.encodeShifted(video_hq)
        }

    var video_mobile: String? = null
        get() = TextUtil.decodeShifted(field)
        set(video_mobile) {
            field = TextUtil.encodeShifted(video_mobile)
        }

    @Ignore
    var streamUrl: String? = null

    /**
     * This is the folder for the video's files, so videoId 42 gives videos/42.
     */
    override fun getRelPath(): String {
        return "videos/" + videoId
    }

    /**
     * Image files go under Images/ and take the URL's last path segment as their name.
     */
    override fun getRelPathForImage(url: String): String {
        return "Images/" + StoragePaths.lastPathSegment(url)
    }

    fun determineVideoUrl(quality: Int): String {
        // Quality -1 prefers the mobile URL and 1 the high-quality URL, while any other value, or
        // an empty preferred URL, falls through to videoUrl. For example, quality 1 with an empty
        // video_hq returns videoUrl, or an empty string when that is null too.
        if (quality == -1) {
            // use the mobile url if there is one
            if (!video_mobile.isNullOrEmpty()) {
                return video_mobile!!
            }
        }

        if (quality == 1) {
            // use the high quality url if there is one
            if (!video_hq.isNullOrEmpty()) {
                return video_hq!!
            }
        }

        // else defaulting to the plain video url
        return videoUrl ?: ""
    }

    fun getStreamUrl(quality: Int, webResourceController: WebResourceController): Task<String> {
        val context = webResourceController.context
        val videoFilePath = getVideoFilePath(context)
        // A downloaded file wins over the network, and the result is a Task that has already
        // completed with the local path.
        if (File(videoFilePath).isFile) {
            return Task.forResult(videoFilePath)
        } else {
            return getRemoteStreamUrl(quality, webResourceController)
        }
    }

    fun getRemoteStreamUrl(quality: Int, webResourceController: WebResourceController): Task<String> {
        val videoUrl = determineVideoUrl(quality)
        // The chosen remote URL goes through the same fetch method as images, tagged as a video
        // resource.
        return webResourceController.fetchImage(videoUrl, ResourceType.VIDEO)
    }

    fun getVideoFilePath(context: Context): String {
        // The file name always comes from videoUrl, not from the URL chosen by quality, so a file
        // saved by download is found here whatever quality was used.
        return getItemDirectory(this, context) + "/" + StoragePaths.lastPathSegment(videoUrl)
    }

    fun trackWatch(referrer: Referrer?) {
        try {
            // saveEventually queues the VideoWatch row until Parse can reach the server, and
            // errors while building it are only printed.
            val watch = ParseObject("VideoWatch")
            watch.put("video_id", videoId)
            watch.put("installation", ParseInstallation.getCurrentInstallation())
            if (referrer != null) {
                watch.put("referrer", referrer.toParseValue())
            }
            watch.saveEventually()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun globalId(): String {
        // For example, videoId 42 gives video:42.
        return "video:" + videoId
    }

    override fun compareTo(other: ContentItem): Int {
        return compareByPublishedTime(other)
    }

    override fun updateInfoFrom(other: ContentItem) {
        // copyFrom sets the shared ContentItem fields, and the fields that only videos have are
        // copied only when the source is also a Video.
        copyFrom(other)

        if (other is Video) {
            // These assignments go through the decoding getters and encoding setters, so the
            // encoded form is rebuilt rather than copied raw.
            this.videoUrl = other.videoUrl
            this.ytUrl = other.ytUrl
            this.video_mobile = other.video_mobile
            this.video_hq = other.video_hq
            this.branchLink = other.branchLink
            // A zero size from the source does not erase a known size; fromParseObject and
            // fromPushPayload never set videoSize, so such videos carry zero.
            if (other.videoSize > 0) this.videoSize = other.videoSize
        }
    }

    override fun download(webResourceController: WebResourceController): Boolean {
        val context = webResourceController.context
        // Reads the videoQuality preference so that the file fetched matches the URL
        // determineVideoUrl picks.
        val prefs = context.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)
        val appSettings = AppSettings(context, prefs!!)

        // download image
        if (cover != null && cover!!.length > 0) {
            val imagePath = getItemDirectory(this, context) + "/" + getRelPathForImage(cover!!)
            webResourceController.downloadTo(cover!!, ResourceType.IMAGE, imagePath,
                    false)
        }

        // download video file
        val videoUrl = determineVideoUrl(appSettings.videoQuality)
        val videoFilePath = getVideoFilePath(context)
        val size = webResourceController.downloadTo(videoUrl, ResourceType.VIDEO, videoFilePath, false)

        // A size of zero or less counts as a failed download and leaves videoSize unchanged.
        if (size <= 0) {
            println("Cannot download video file " + videoUrl)
            return false
        }
        this.videoSize = size.toLong()

        return true
    }

    override fun copy(): Video {
        // Builds a new Video that Realm does not manage, resets the in-memory flags to false, then
        // copies the content fields through updateInfoFrom.
        val video = Video()
        video.videoId = videoId
        video.isLiked = false
        video.isOffline = false
        video.isDownloading = false
        video.updateInfoFrom(this)

        return video
    }

    fun addToDeviceIndex(context: Context) {
        // The index entry points at a web URL built from videoId and uses empty strings for a
        // missing title, cover or subtitle.
        val videoUrl = "http://a.videolessons.example/videos/$videoId"
        val indexable = Indexable.Builder()
                .setName(title ?: "")
                .setUrl(videoUrl)
                .setImage(cover ?: "")
                .setDescription(subtitle ?: "")
                .build()

        // The update runs asynchronously, and the listeners only log its outcome.
        val task = FirebaseAppIndex.getInstance(context).update(indexable)
        task.addOnSuccessListener { AppLogger.info("App Indexing: Successfully added video to index") }
        task.addOnFailureListener { exception -> AppLogger.error("App Indexing: Failed to add video to index. %s", exception.message) }
    }

    // Members the older screens call (activities/, fragments/, viewholders/), on the collection
    // service and image loader the current screens use.

    /**
     * Opens this video in the older VideoViewActivity, extras "video" and "referrer", with request code
     * 201, on which the older Home refreshes its lists.
     */
    fun openPlayer(activity: Activity, referrer: Referrer?) {
        val intent = Intent(activity, VideoViewActivity::class.java)
            .putExtra("video", this).putExtra("referrer", referrer)
        activity.startActivityForResult(intent, 201)
    }

    fun loadCoverToImageView(view: ImageView, large: Boolean) {
        MainApplication.getInstance().webResourceController.loadImage(cover, cover, 0, view)
    }

    /** Stores this video in the local collection of this id; returns the stored video. */
    fun saveToCollection(collectionId: Int, notify: Boolean): Video {
        // Looks up the collection info by id and hands this video to the shared collection
        // service.
        val collection = MediaCollection.findCollectionInfo(collectionId)
        MainApplication.getInstance().collectionService.addContentItem(this, collection)
        return this
    }

    /**
     * Downloads the video's files and keeps it in the offline collection (-3), as the older
     * screens' download did; throws when the files did not all arrive.
     */
    fun download(): Boolean {
        // download(WebResourceController) returns false only when the video file's size is not
        // positive, so whether this throws depends on the video file alone.
        if (!download(MainApplication.getInstance().webResourceController)) {
            throw IOException("Download failed: ${globalId()}")
        }
        saveToCollection(-3, false)
        return true
    }

    fun removeFromCollection(collectionId: Int, notify: Boolean) {
        // Removes the video using the same collection lookup as saveToCollection.
        MainApplication.getInstance().collectionService.deleteContentItem(this, MediaCollection.findCollectionInfo(collectionId))
    }

    companion object {
        private const val serialVersionUID = 123L

        @JvmStatic
        fun fromParseObject(parseObject: ParseObject): Video {
            val video = Video()
            video.videoId = parseObject.getInt("video_id")
            video.objectId = parseObject.objectId
            video.title = parseObject.getString("title")
            video.subtitle = parseObject.getString("subtitle")
            video.cover = parseObject.getString("cover")
            video.duration = parseObject.getInt("duration")
            video.videoUrl = parseObject.getString("video_url")
            video.ytUrl = parseObject.getString("yt_url")
            video.video_mobile = parseObject.getString("video_mobile")
            video.video_hq = parseObject.getString("video_hq")
            // pubtime is stored as text formatted by TextUtil.formatDate.
            video.publishedTime = TextUtil.formatDate(parseObject.getDate("pubtime"))
            video.viewCount = parseObject.getInt("view_count")
            video.likeCount = parseObject.getInt("like_count")
            video.branchLink = parseObject.getString("branch_link")
            // timestamp takes the row's last update time in milliseconds.
            video.timestamp = parseObject.updatedAt.time
            return video
        }

        @JvmStatic
        fun fromPushPayload(pushPayload: Map<String, String>): Video? {
            val video = Video()
            // A missing or non-numeric id, or a missing _objectId or _title, makes the whole
            // payload yield null. Other missing fields become null, or 0 for the numbers.
            video.videoId = pushPayload["id"]?.toIntOrNull() ?: return null
            video.objectId = pushPayload["_objectId"] ?: return null
            video.title = pushPayload["_title"] ?: return null
            video.subtitle = pushPayload["_subtitle"]
            video.cover = pushPayload["_cover"]
            video.duration = pushPayload["_duration"]?.toIntOrNull() ?: 0
            video.videoUrl = pushPayload["_video_url"]
            video.ytUrl = pushPayload["_yt_url"]
            video.video_mobile = pushPayload["_video_mobile"]
            video.video_hq = pushPayload["_video_hq"]
            video.publishedTime = pushPayload["_pubtime"]
            video.viewCount = pushPayload["_view_count"]?.toIntOrNull() ?: 0
            video.likeCount = pushPayload["_like_count"]?.toIntOrNull() ?: 0
            video.branchLink = pushPayload["_branch_link"]
            // payload timestamp is in seconds
            video.timestamp = 1000L * (pushPayload["_timestamp"]?.toLongOrNull() ?: 0L)
            return video
        }

        /** The stored video of this id, or null. */
        @JvmStatic
        fun findFromLocal(id: Int): Video? = MainApplication.getInstance().collectionService
            .findItem(ItemRef(ItemRef.DeepLinkType.VIDEO, id.toString())) as Video?

        /** Fetches the server's video of this id, by the given cache policy. */
        @JvmStatic
        fun findFromParseInBackground(id: Int, cachePolicy: ParseQuery.CachePolicy, callback: GetCallback<ParseObject>) {
            // Matches on the numeric video_id column, not the Parse objectId, and passes only the
            // first match to the callback.
            val query = ParseQuery.getQuery<ParseObject>("Video").whereEqualTo("video_id", id)
            query.cachePolicy = cachePolicy
            query.getFirstInBackground(callback)
        }
    }
}
