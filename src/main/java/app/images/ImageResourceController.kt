package app.images

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import app.util.BitmapUtils
import app.util.NetworkUtils
import app.util.StoragePaths
import bolts.Task
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import com.nostra13.universalimageloader.utils.MemoryCacheUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import org.apache.commons.io.IOUtils
import vn.dalrarix.sdk.ui.activities.INNLImageViewerActivity

internal class ImageResourceController(

    override val context: Context,
    private val cfDomain: String,
    private val okHttpClient: OkHttpClient,
    private var alternateSrcsProvider: AlternateSourcesProvider

) : WebResourceController {

    /**
     * LocalImageWebViewClient compares request hosts against the host of this URL to decide which
     * requests are served locally.
     */
    override val baseUrl = "https://$cfDomain/"

    private var cookieJar: CookieJar? = null

    override fun showImage(src: String, caption: String, fromActivity: Activity) {

        val intent = Intent(fromActivity, INNLImageViewerActivity::class.java)

        intent.putStringArrayListExtra(
            "images",
            ArrayList(listOf(src))
        )

        intent.putStringArrayListExtra(
            "captions",
            ArrayList(listOf(caption))
        )

        fromActivity.startActivity(intent)
    }

    override fun showImages(
        imageSrcs: List<String>,
        captions: List<String>,
        fromActivity: Activity
    ) {

        val intent = Intent(fromActivity, INNLImageViewerActivity::class.java)
        intent.putStringArrayListExtra("images", ArrayList(imageSrcs))
        intent.putStringArrayListExtra("captions", ArrayList(captions))

        fromActivity.startActivity(intent)
    }

    override fun openImageStream(url: String): InputStream? {

        // If there is a bitmap in memory cache, return it
        val images = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().memoryCache)
        if (images.isNotEmpty()) return BitmapUtils.toPngStream(images[0])

        val disCacheFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().diskCache)
        return if (disCacheFile != null) {
            try {
                FileInputStream(disCacheFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                null
            }
        } else null
    }

    /**
     * Returns the byte length of the destination file. A result of 0 covers both a failed download
     * and an empty file.
     */
    override fun downloadTo(src: String, type: ResourceType, dstPath: String, force: Boolean): Int {

        // Without force, an existing destination file is kept as is, even when its content is
        // older than the source.
        if (!force) {
            // If there is a file at destination path, then skip downloading
            if (File(dstPath).isFile) return File(dstPath).length().toInt()
        }

        // When no stream opens from cache, network or alternate sources, nothing is written and 0
        // is returned.
        val inputStream = getResourceStream(src, type) ?: return 0

        return try {
            inputStream.use { StoragePaths.openOutputFile(dstPath).use { outputStream -> IOUtils.copy(it, outputStream) } }
            File(dstPath).length().toInt()
        } catch (e: IOException) {
            e.printStackTrace()
            0
        }
    }

    override fun setCookieJar(cookieJar: CookieJar) {

        this.cookieJar = cookieJar
    }

    /**
     * Sources are tried in order: cache (images only), then the requested source, then each
     * alternate. The first stream that opens wins.
     */
    override fun getResourceStream(src: String, type: ResourceType): InputStream? {

        if (type == ResourceType.IMAGE) {

            val inputStream = openImageStream(src)
            if (inputStream != null) return inputStream
        }

        // If there is no source or the source cannot resolve to an uri
        if (NetworkUtils.host(src).isNullOrEmpty()) return null

        // Try to download resource from network
        val inputStream = NetworkUtils.openStream(src, httpClient)
        if (inputStream != null) return inputStream

        val alternateSrcs = alternateSrcsProvider.getAlternateSrcs(src, type)

        for (alternateSrc in alternateSrcs) {

            val alternateInputStream = NetworkUtils.openStream(alternateSrc, httpClient)
            if (alternateInputStream != null) return alternateInputStream
        }

        return null
    }

    /**
     * Resolves the source to open for [src]: a cached source, the requested source if it loads,
     * or else one of its alternate sources.
     * @param src Source may or may not match with [cfDomain].
     * @param type Type of resource
     * @return a task with the final source to open.
     */
    override fun fetchImage(src: String, type: ResourceType): Task<String> {

        // The alternate list is fetched once, up front. The cache check and both fallback paths
        // all use it.
        val alternateSrcs = alternateSrcsProvider.getAlternateSrcs(src, type)

        if (type == ResourceType.IMAGE) {

            // If src is cached in disk or memory, return it
            if (src.isCached) return Task.forResult(src)

            // If any of the alternate sources are cached, return that alternate source
            for (alternateSrc in alternateSrcs) {
                if (alternateSrc.isCached) return Task.forResult(alternateSrc)
            }
        }

        // Without network, return the requested source or the first alternate source
        if (!NetworkUtils.isNetworkConnected(context)) {

            return when {

                // Offline, a non-HTTP src resolves to the first alternate, or to itself when it has
                // none.
                !src.startsWith("http://") && !src.startsWith("https://") -> Task.forResult(alternateSrcs.firstOrNull() ?: src)

                else -> Task.forResult(src)
            }
        }

        /* 0x01 Try to open requested source first */

        return when {

            // Try to open original source
            src.startsWith("http://") || src.startsWith("https://") -> NetworkUtils.loadInBackground(
                src,
                3L,
                httpClient
            ).continueWithTask { task ->

                if (!task.isFaulted) Task.forResult(src) else {
                    // This is reached only when loading the requested source faulted. The
                    // alternates are then tried one by one.
                    this.fetchFromSources(alternateSrcs, type)
                }
            }
            else -> fetchFromSources(alternateSrcs, type)
        }
    }

    /**
     * A cookie jar set after a client was obtained applies only to clients obtained later.
     * newBuilder shares the connection pool and dispatcher with okHttpClient.
     */
    override val httpClient: OkHttpClient
        get() {

            // cookieJar is copied to a local so that the null check and the builder call see the
            // same value.
            val cookieJar = cookieJar

            return when {

                cookieJar == null -> okHttpClient

                else -> okHttpClient.newBuilder().cookieJar(cookieJar).build()
            }
        }

    /**
     * True when the memory lookup returns any bitmap or the disk lookup returns a file.
     */
    private val String.isCached: Boolean
        get() {

            // If there is a bitmap for it in memory cache, it is cached
            val memoryCacheImages = MemoryCacheUtils.findCacheKeysForImageUri(
                this,
                ImageLoader.getInstance().memoryCache
            )
            if (memoryCacheImages.isNotEmpty()) return true

            return DiskCacheUtils.findInCache(this, ImageLoader.getInstance().diskCache) != null
        }

    override fun loadImage(target: String?, tag: String?, defaultResId: Int, view: ImageView) {

        // Set the tag of the view first, so we can know whether the view is still intact or being reused
        view.tag = tag

        // 0 means no placeholder, and the view keeps whatever image it already shows.
        if (defaultResId != 0) {

            view.setImageResource(defaultResId)
        }

        // A null target still leaves the new tag and the placeholder in place.
        val imagePath = target?.trim() ?: return

        if (imagePath.startsWith("/", true)) { // If the image path is a local or private application path

            ImageLoader.getInstance().displayImage(
                "file://$imagePath",
                ImageViewAware(view),
                DisplayImageOptions.Builder().cloneFrom(ImageLoaderConfig.getOptions().build()).cacheOnDisk(false).build(),
                ImageSize(view.maxWidth, view.maxHeight),
                null,
                null
            )
        } else {

            // Blank targets end here. An absolute path never reaches this check.
            if (imagePath.isEmpty()) return

            // A non-empty path with no host and no leading "/" gets only the placeholder.
            if (NetworkUtils.host(imagePath) != null) { // If the image path is a remote URL

                val targetSize = ImageSize(view.maxWidth, view.maxHeight)

                when {
                    // Cached or offline images load directly, with no alternate-source resolution.
                    imagePath.isCached || !NetworkUtils.isNetworkConnected(view.context) -> {

                        ImageLoader.getInstance().displayImage(imagePath, view, targetSize)
                    }

                    else -> {

                        // The pending task holds the view only weakly, so a finished screen can be
                        // collected before the fetch completes.
                        val viewRef = WeakReference(view)

                        // This runs on the UI thread. A faulted fetch skips this block and the
                        // placeholder stays.
                        fetchImage(imagePath, ResourceType.IMAGE).onSuccess(
                            {
                                val sourceToLoad = it.result ?: return@onSuccess
                                if (sourceToLoad.trim().isEmpty()) return@onSuccess
                                // A changed tag means the view was rebound to another item while
                                // the fetch ran, so this result is dropped.
                                if (viewRef.get()?.tag != tag) return@onSuccess

                                val displayOptions = DisplayImageOptions.Builder()
                                    .cloneFrom(ImageLoaderConfig.getOptions().build())
                                    .displayer(FadeInBitmapDisplayer(500))
                                    .build()

                                ImageLoader.getInstance().displayImage(
                                    sourceToLoad,
                                    ImageViewAware(viewRef.get()),
                                    displayOptions,
                                    targetSize,
                                    null,
                                    null
                                )
                            },
                            Task.UI_THREAD_EXECUTOR
                        )
                    }
                }
            }
        }
    }

    // Returns the first source that is on [cfDomain] or that loads; fails when no source is left
    fun fetchFromSources(
        alternateSrcs: List<String>,
        type: ResourceType
    ): Task<String> {

        // Every attempt drops one source, so a list of n sources ends after at most n loads with a
        // failed task.
        if (alternateSrcs.isEmpty()) return Task.forError(Exception())

        val firstSrc = alternateSrcs[0]

        val next = { task: Task<RequestMetrics> ->

            if (task.isFaulted) fetchFromSources(alternateSrcs.drop(1), type)
            else Task.forResult(firstSrc)
        }

        return when {
            // Sources on cfDomain are accepted without a load check.
            NetworkUtils.host(firstSrc) == cfDomain -> Task.forResult(firstSrc)
            else -> NetworkUtils.loadInBackground(
                firstSrc,
                2L,
                httpClient
            ).continueWithTask(next)
        }
    }
}
