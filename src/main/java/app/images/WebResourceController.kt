package app.images

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import bolts.Task
import java.io.InputStream
import okhttp3.CookieJar
import okhttp3.OkHttpClient

/**
 * Loads web resources (images, audio, video) from the caches, the network or alternate sources,
 * and shows images. [ImageResourceController] is the app's implementation.
 */
interface WebResourceController {
    val context: Context

    /** Base URL of the content host; pages loaded under it are served locally. */
    val baseUrl: String

    val httpClient: OkHttpClient

    fun showImage(src: String, caption: String, fromActivity: Activity)

    fun showImages(imageSrcs: List<String>, captions: List<String>, fromActivity: Activity)

    /** A stream of the image from the memory or disk cache, or null when it is not cached. */
    fun openImageStream(url: String): InputStream?

    /** Downloads to [dstPath] and returns the file's length, 0 on failure. */
    fun downloadTo(src: String, type: ResourceType, dstPath: String, force: Boolean): Int

    fun setCookieJar(cookieJar: CookieJar)

    /** A stream of the resource from the cache, the network or an alternate source. */
    fun getResourceStream(src: String, type: ResourceType): InputStream?

    /** Resolves the source to open for [src]: itself when cached or reachable, else an alternate. */
    fun fetchImage(src: String, type: ResourceType): Task<String>

    fun loadImage(target: String?, tag: String?, defaultResId: Int, view: ImageView)
}
