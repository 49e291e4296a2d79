/*
 * Models one article as a Realm-stored, serializable content item that is built from a server
 * query result or a push payload, saved for offline reading and played as audio. The download path
 * fetches the page through baseUrl and saves each image, rewriting its URL to a local "Images/"
 * path. It then writes the rewritten HTML to getHtmlPath, moves or downloads the audio to
 * getAudioPath, and sets htmlSize and audioSize only once all of that succeeds. loadAudio checks
 * the same places in order: the downloaded file, then the disk cache, then the network. The page
 * and audio URLs are encoded in their backing fields and decoded on every read, so all other
 * methods see the decoded URLs.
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
import vn.dalrarix.VOALearningEnglish.activities.ArticleViewActivity
import android.support.v4.media.MediaMetadataCompat
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.parse.ParseInstallation
import com.parse.ParseObject
import bolts.Task
import app.media.ContentItem
import app.media.ReaderItem
import app.media.compareByPublishedTime
import app.media.copyFrom
import app.media.getItemDirectory
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.nio.charset.Charset
import org.htmlcleaner.HtmlCleaner
import app.util.NetworkUtils
import app.util.StoragePaths
import app.util.TextUtil
import app.images.ResourceType
import app.images.WebResourceController
import app.reader.ReaderHtmlUtils
import app.di.AppLaunchGate
import app.di.AppSettings
import app.logging.AppLogger
import app.analytics.Referrer
import org.apache.commons.io.IOUtils

/**
 * Represent an article.
 */
open class Article : RealmObject(), Serializable, ContentItem, ReaderItem {
    /**
     * A unique id of the article on the server.
     */
    @PrimaryKey
    var articleId = 0

    /**
     * Caption flag of the audio, as received from the server.
     */
    var audio_caption_ok: Boolean? = null

    /**
     * Hero image of the article.
     */
    var hero: String? = null

    /**
     * URL of the article page, stored encoded.
     */
    var cfUrl: String? = null
        set(value) {
            // The backing field holds the encoded form and the getter decodes it, so this field,
            // baseUrl and getHtmlPath all see the decoded URL.
            field = TextUtil.encodeShifted(value)
        }
        get() = TextUtil.decodeShifted(field)

    /**
     * URL of the low-quality audio file.
     */
    var audio: String? = null
        set(value) {
            // This uses the same encode-on-write, decode-on-read pairing as cfUrl, so
            // determineAudioUrl and getAudioPath work on the decoded URL.
            field = TextUtil.encodeShifted(value)
        }
        get() = TextUtil.decodeShifted(field)

    /**
     * URL of the high-quality audio file.
     */
    var audio_hq: String? = null
        set(value) {
            // This uses the same encoding pairing as audio, and determineAudioUrl only picks this
            // URL when the decoded value starts with "http".
            field = TextUtil.encodeShifted(value)
        }
        get() = TextUtil.decodeShifted(field)

    /**
     * Branch link of the article.
     */
    @Suppress("PropertyName")
    var branchLink: String? = null

    /**
     * The HTML file is named after the last path segment of the decoded page URL, inside the item
     * directory, so download writes it where later readers look for it.
     */
    override fun getHtmlPath(context: Context): String {
        return String.format(
            "%s/%s", getItemDirectory(this, context), StoragePaths.lastPathSegment(cfUrl)
        )
    }

    /**
     * The path is relative to the item directory. download saves the image at baseDir plus this
     * path and writes this same string into the HTML, so the page finds its images next to itself.
     * Two URLs with the same last segment map to one file.
     */
    override fun getRelPathForImage(url: String): String {
        return "Images/" + StoragePaths.lastPathSegment(url)
    }

    /**
     * Both sizes stay 0 until a download succeeds. htmlSize counts the image bytes plus the UTF-8
     * byte length of the rewritten HTML.
     */
    var htmlSize = 0
    var audioSize = 0
    /**
     * The HQ name is chosen only if that file already exists. Otherwise the method returns the
     * low-quality name even when nothing is there yet, which is why download saves new audio under
     * that name.
     */
    private fun getAudioPath(context: Context): String {
        // Check for HQ first
        val hqPath = String.format(
            "%s/%s", getItemDirectory(this, context),
            StoragePaths.lastPathSegment(audio_hq)
        )
        return if (File(hqPath).isFile) hqPath else String.format(
            "%s/%s",
            getItemDirectory(this, context),
            StoragePaths.lastPathSegment(audio)
        )
    }

    /**
     * This id is the media session's item id and appears in the download failure message.
     */
    override fun globalId() = "article:$articleId"
    override var objectId: String? = null
    override var title: String? = null
    override var subtitle: String? = null
    override var cover: String? = null
    override var duration = 0
    override var publishedTime: String? = null
    override var viewCount = 0
    override var likeCount = 0
    @Ignore
    override var isLiked: Boolean? = null
    @Ignore
    override var isOffline: Boolean? = null
    @Ignore
    override var isDownloading: Boolean? = null
    override var timestamp: Long = 0
    override fun getRelPath() = "articles/$articleId"
    @Ignore
    override var htmlContent: String? = null
    /**
     * This is derived from the decoded page URL by swapping one host string for another. It is
     * null when cfUrl is null, which makes download return false at once.
     */
    override val baseUrl: String?
        get() = cfUrl?.replace("a.lessons.example", "cdn.lessons.example")

    /**
     * Returns false without throwing when the page URL is missing, the fetch fails, any image
     * yields no bytes, the HTML write fails or the audio download fails. Files written before the
     * failure stay on disk, and both sizes keep their old values.
     */
    override fun download(webResourceController: WebResourceController): Boolean {
        // Download HTML
        val context = webResourceController.context
        // The stored audio quality setting decides which audio URL is fetched for the offline
        // copy.
        val prefs = context.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)
        val settings = AppSettings(context, prefs)
        val client = webResourceController.httpClient
        val baseUrl = baseUrl ?: return false
        val content = NetworkUtils.fetchText(baseUrl, client) ?: return false

        // The hidden footer is removed before parsing, so image URLs are collected from the same
        // text that is rewritten below.
        var updatedContent = ReaderHtmlUtils.stripHiddenFooter(content)

        val baseDir = getItemDirectory(this, context)
        val cleaner = HtmlCleaner()
        // The cleaned tree is used only to find image URLs and slideshow sources. The rewriting
        // itself is plain string replacement on updatedContent.
        val structure = cleaner.clean(updatedContent)

        // Collect image URLs
        val imageUrls = ReaderHtmlUtils.collectTrimmedImageUrls(structure).toMutableList()

        // Add cover image URL
        if (cover != null && cover!!.trim().isNotEmpty()) {
            // The cover is saved alongside the page images, and any occurrence of its URL in the
            // HTML is rewritten as well.
            imageUrls.add(cover!!)
        }

        var imageSize = 0
        for (url in imageUrls) {
            val localPath = getRelPathForImage(url)
            val absPath = "$baseDir/$localPath"
            val downloadedBytes =
                webResourceController.downloadTo(url, ResourceType.IMAGE, absPath, false)
            // A single image that yields no bytes aborts the whole download.
            if (downloadedBytes <= 0) {
                println("Cannot download image file \"$url\"!!!")
                return false
            }
            imageSize += downloadedBytes
            // Every occurrence is replaced, so repeated uses of one image all point to the same
            // local file.
            updatedContent = updatedContent.replace(url, localPath)
        }

        // This runs after the URL replacements but reads the tree parsed from the text before
        // rewriting.
        updatedContent =
            ReaderHtmlUtils.addSlideshowImageSources(
                updatedContent,
                structure
            )

        // Cache the HTML content in a specific path
        val htmlPath = getHtmlPath(context)
        val outputStream = StoragePaths.openOutputFile(htmlPath)
        try {
            // use closes the stream whether or not the write throws.
            outputStream.use { IOUtils.write(updatedContent, it, Charset.defaultCharset()) }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        val utf8Bytes = updatedContent.toByteArray(Charsets.UTF_8)
        // For example, three images of 20,000 bytes each plus 15,000 UTF-8 bytes of HTML give
        // 75,000.
        val totalHtmlSize = imageSize + utf8Bytes.size

        // Download Audio
        val uncachedAudioUrl = determineAudioUrl(settings.audioQuality)
        // The path is computed before any audio is saved, so it points to the HQ name only when an
        // HQ file is already on disk.
        val audioSavePath = getAudioPath(webResourceController.context)
        val sourcePath =
            AppLaunchGate.diskCache(context).getCachedPath(uncachedAudioUrl)
        // A file that loadAudio put in the disk cache is moved rather than copied. If renameTo
        // returns false, for example across file systems, the code falls through to a fresh
        // download.
        if (sourcePath != null && File(sourcePath).isFile && File(sourcePath).renameTo(File(audioSavePath))) {
            // The file length is narrowed to Int.
            audioSize = File(audioSavePath).length().toInt()
        } else {
            val bytesRead =
                webResourceController.downloadTo(
                    uncachedAudioUrl, ResourceType.AUDIO, audioSavePath,
                    false
                )
            // A non-positive byte count from downloadTo counts as failure.
            if (bytesRead > 0) audioSize = bytesRead else {
                println("Cannot download audio file $uncachedAudioUrl")
                return false
            }
        }
        // This is set only after the HTML and the audio have both been stored.
        htmlSize = totalHtmlSize
        return true
    }

    /**
     * Load the audio from cache, or download it if necessary.
     * @param quality The quality of the audio: 1 -> high, otherwise low
     * @param cacheLocally Store the loaded audio in the disk cache?
     * @return The path to the audio file.
     */
    fun loadAudio(
        quality: Int,
        webResourceController: WebResourceController,
        cacheLocally: Boolean = true,
    ): Task<String> {
        // Check for download cache
        val context = webResourceController.context
        // A downloaded offline copy is returned regardless of the requested quality.
        val audioSavePath = getAudioPath(context)
        if (File(audioSavePath).isFile) {
            return Task.forResult(audioSavePath)
        }

        // Check for preloaded cache
        val uncachedAudioUrl = determineAudioUrl(quality)
        val diskCache = AppLaunchGate.diskCache(context)
        // The cache key is the chosen audio URL itself, the same key that download later looks up.
        val cachedPath = diskCache.getCachedPath(uncachedAudioUrl)
        if (cachedPath != null && File(cachedPath).isFile) {
            return Task.forResult(cachedPath)
        }

        // Load through the web resource controller
        return webResourceController.fetchImage(
            uncachedAudioUrl, ResourceType.AUDIO
        ).onSuccess({ task: Task<String> ->
            if (!cacheLocally) {
                // When caching is off, the controller's own result path is returned as it is.
                task.result
            } else {
                // The controller's result is opened as a stream and copied into the disk cache
                // under the original URL. A later download can then move this file instead of
                // fetching it again. Exceptions thrown inside onSuccess fault the returned Task
                // rather than reaching the caller directly.
                val audioPath = task.result
                // Open a stream to the loaded audio
                val inputStream = NetworkUtils.openStream(
                    audioPath, webResourceController.httpClient
                ) ?: throw Exception("Audio downloading error!!!")

                // Cache it
                val cachedAudioPath =
                    inputStream.use { diskCache.store(uncachedAudioUrl, it) } ?: throw Exception(
                        "Audio caching error!!!"
                    )
                return@onSuccess cachedAudioPath
            }
        }, Task.BACKGROUND_EXECUTOR)
    }

    /**
     * Any quality other than 1, or a null or non-"http" HQ URL, falls back to the low-quality URL.
     * A null result becomes "". For example, quality 1 with an HQ URL starting "ftp:" returns
     * audio.
     */
    fun determineAudioUrl(quality: Int): String {
        // Check for preferred quality
        if (quality == 1 && audio_hq?.startsWith("http") == true) return audio_hq ?: ""
        return audio ?: ""
    }

    /**
     * The index update runs asynchronously. Its outcome is only logged and never reported to the
     * caller, and null fields are passed as empty strings.
     */
    fun addToDeviceIndex(context: Context) {
        val indexable: Indexable = Indexable.Builder()
            .setName(title ?: "")
            .setUrl(cfUrl ?: "")
            .setImage(cover ?: "")
            .setDescription(subtitle ?: "")
            .build()
        val updateTask = FirebaseAppIndex.getInstance(context).update(indexable)
        updateTask.addOnSuccessListener {
            AppLogger.info(
                "App Indexing: Successfully added article to index"
            )
        }
        updateTask.addOnFailureListener { exception ->
            AppLogger.error(
                "App Indexing: Failed to add article to index. %s",
                exception.message
            )
        }
    }

    /**
     * copyFrom handles the shared ContentItem fields, and the Article fields are copied only from
     * another Article. Sizes are overwritten only by positive values, so merging a fresh server
     * copy whose sizes are 0 keeps the local download sizes.
     */
    override fun updateInfoFrom(other: ContentItem) {
        copyFrom(other)
        if (other is Article) {
            hero = other.hero
            audio = other.audio
            cfUrl = other.cfUrl
            audio_hq = other.audio_hq
            branchLink = other.branchLink
            audio_caption_ok = other.audio_caption_ok
            if (other.htmlSize > 0) htmlSize = other.htmlSize
            if (other.audioSize > 0) audioSize = other.audioSize
        }
    }

    /**
     * The copy starts with all three runtime flags false and takes every other field through
     * updateInfoFrom. Its sizes start at 0, so it takes the source's sizes whenever they are
     * positive.
     */
    override fun copy(): Article {
        val copying = Article()
        copying.articleId = articleId
        copying.isLiked = false
        copying.isOffline = false
        copying.isDownloading = false
        copying.updateInfoFrom(this)
        return copying
    }

    /**
     * Ordering depends only on the published time.
     */
    override fun compareTo(other: ContentItem): Int {
        return compareByPublishedTime(other)
    }

    /**
     * saveEventually sends the record later if it cannot be sent now. Any exception is printed and
     * swallowed, so a tracking error never reaches the caller.
     */
    fun trackRead(referrer: Referrer?) {
        try {
            val obj = ParseObject("ArticleRead")
            obj.put("article_id", articleId)
            obj.put("installation", ParseInstallation.getCurrentInstallation())
            if (referrer != null) obj.put("referrer", referrer.toParseValue())
            obj.saveEventually()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Members the older screens call (activities/, fragments/, viewholders/), on the collection
    // service and image loader the current screens use.

    /**
     * Opens this article in the older ArticleViewActivity, extras "article" and "referrer", with request code
     * 200, on which the older Home refreshes its lists.
     */
    fun openReader(activity: Activity, referrer: Referrer?) {
        // The article itself travels as a Serializable extra.
        val intent = Intent(activity, ArticleViewActivity::class.java)
            .putExtra("article", this).putExtra("referrer", referrer)
        activity.startActivityForResult(intent, 200)
    }

    fun loadCoverToImageView(view: ImageView, large: Boolean) {
        MainApplication.getInstance().webResourceController.loadImage(cover, cover, 0, view)
    }

    /** Stores this article in the local collection of this id; returns the stored article. */
    fun saveToCollection(collectionId: Int, notify: Boolean): Article {
        // The collection info is looked up by id, and the same instance is returned after the
        // service stores it.
        val collection = MediaCollection.findCollectionInfo(collectionId)
        MainApplication.getInstance().collectionService.addContentItem(this, collection)
        return this
    }

    /**
     * Downloads the article's files and keeps it in the offline collection (-3), as the older
     * screens' download did; throws when the files did not all arrive.
     */
    fun download(): Boolean {
        // This delegates to the controller-based download above and turns its false result into an
        // exception.
        if (!download(MainApplication.getInstance().webResourceController)) {
            throw IOException("Download failed: ${globalId()}")
        }
        // The article is added to the offline collection only after every file has arrived.
        saveToCollection(-3, false)
        return true
    }

    fun removeFromCollection(collectionId: Int, notify: Boolean) {
        MainApplication.getInstance().collectionService.deleteContentItem(this, MediaCollection.findCollectionInfo(collectionId))
    }

    companion object {
        /**
         * The serialization id is fixed so that serialized articles keep matching this class.
         */
        private const val serialVersionUID = 123L

        /**
         * Construct an article instance from Parse object.
         * @param parseObject The Parse object.
         * @return the article instance.
         */
        @JvmStatic
        fun fromParseObject(parseObject: ParseObject): Article {
            val article = Article()
            article.articleId = parseObject.getInt("article_id")
            article.objectId = parseObject.objectId
            article.title = parseObject.getString("title")
            article.subtitle = parseObject.getString("subtitle")
            article.cover = parseObject.getString("cover")
            article.hero = parseObject.getString("hero")
            article.audio = parseObject.getString("audio")
            article.duration = parseObject.getInt("duration")
            // The URL fields pass through their setters, so the server's values are stored
            // encoded.
            article.cfUrl = parseObject.getString("cf_url")
            article.audio_hq = parseObject.getString("audio_hq")
            // The server's date is formatted here, while a push payload supplies publishedTime
            // already as a string.
            article.publishedTime = TextUtil.formatDate(parseObject.getDate("original_pubtime"))
            article.viewCount = parseObject.getInt("view_count")
            article.likeCount = parseObject.getInt("like_count")
            article.branchLink = parseObject.getString("branch_link")
            article.audio_caption_ok = parseObject.getBoolean("audio_caption_ok")
            // updatedAt gives milliseconds since the epoch.
            article.timestamp = parseObject.updatedAt.time
            return article
        }

        /**
         * Construct an Article instance from a push payload.
         * @param pushPayload The payload map.
         * @return The instance, or null if the id, title or object id is missing.
         */
        @JvmStatic
        fun fromPushPayload(pushPayload: Map<String, String>): Article? {
            val article = Article()
            // Only id, title and object id are required. A missing one or a non-numeric id makes
            // the method return null.
            val id = pushPayload["id"]?.toIntOrNull() ?: return null
            article.articleId = id
            article.title = pushPayload["_title"] ?: return null
            article.objectId = pushPayload["_objectId"] ?: return null
            article.subtitle = pushPayload["_subtitle"]
            article.cover = pushPayload["_cover"]
            article.audio = pushPayload["_audio"]
            article.duration = pushPayload["_duration"]?.toIntOrNull() ?: 0
            article.cfUrl = pushPayload["_cf_url"]
            article.audio_hq = pushPayload["_audio_hq"]
            article.publishedTime = pushPayload["_original_pubtime"]
            article.viewCount = pushPayload["_view_count"]?.toIntOrNull() ?: 0
            article.likeCount = pushPayload["_like_count"]?.toIntOrNull() ?: 0
            article.branchLink = pushPayload["_branch_link"]
            article.audio_caption_ok = pushPayload["_audio_caption_ok"]?.toBoolean()
            // The payload gives seconds, which are scaled to milliseconds to match
            // fromParseObject. For example, "1700000000" becomes 1,700,000,000,000, and a missing
            // or non-numeric value gives 0.
            article.timestamp = 1000 * (pushPayload["_timestamp"]?.toLongOrNull() ?: 0L)
            return article
        }

        /** The stored article of this id, or null. */
        @JvmStatic
        fun findFromLocal(id: Int): Article? = MainApplication.getInstance().collectionService
            .findItem(ItemRef(ItemRef.DeepLinkType.ARTICLE, id.toString())) as Article?

        /** Fetches the server's article of this id, by the given cache policy. */
        @JvmStatic
        fun findFromParseInBackground(id: Int, cachePolicy: ParseQuery.CachePolicy, callback: GetCallback<ParseObject>) {
            // The callback receives the first Article row whose article_id equals id, with the
            // cache policy deciding whether the cache or the network answers.
            val query = ParseQuery.getQuery<ParseObject>("Article").whereEqualTo("article_id", id)
            query.cachePolicy = cachePolicy
            query.getFirstInBackground(callback)
        }
    }

    /** The media session's metadata for this article's audio (AudioPlayerService). */
    fun mediaMetadata(): MediaMetadataCompat =
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, globalId())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration * 1000L)
            .build()
}
