/*
 * Serves a WebView's requests from app assets, a local image folder and the image loader's caches.
 * Both shouldInterceptRequest overloads end in the string one. That overload routes URLs on the
 * controller's base host by path prefix, then serves 'app-'-prefixed image URLs from the cache or
 * from a source that fetchImage resolves and that is loaded synchronously. Returning null leaves a
 * request to the WebView; link navigation is blocked and a failing main page is blanked.
 */
package app.images

import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.BitmapUtils
import app.logging.AppLogger
import app.util.NetworkUtils
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.apache.commons.io.input.NullInputStream

internal class LocalImageWebViewClient
internal constructor(
    private val localImageRoot: String?,
    private val resourceController: WebResourceController
) : WebViewClient() {

    // Returning true for every URL stops the WebView from following any link or redirect itself.
    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String
    ): Boolean = true

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {

        val url = request.url.toString()

        return shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {

        val uri = Uri.parse(url) ?: return null
        val host = uri.host ?: return null

        // An unknown or empty extension gives a null MIME type, which the responses below then
        // carry.
        val ext = MimeTypeMap.getFileExtensionFromUrl(url).lowercase(Locale.ROOT)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

        val uriPath = uri.path ?: return null

        if (host.equals(NetworkUtils.host(resourceController.baseUrl), true)) { // If it's a local asset

            when {

                // Block loading of favicon.ico from local webview pages
                uriPath.equals("/favicon.ico", true) -> {

                    return WebResourceResponse(mimeType, "utf-8", NullInputStream(0L))
                }

                uriPath.startsWith("/static/") -> {

                    return try {
                        WebResourceResponse(
                            mimeType, "utf-8",
                            resourceController.context.assets.open(uriPath.substring(1))
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // A missing asset gets an empty response rather than null, so the WebView
                        // does not fetch it itself.
                        WebResourceResponse(mimeType, "utf-8", NullInputStream(0L))
                    }
                }

                uriPath.startsWith("/Images/") -> {
                    // Load images directly from the local image folder, if one is set

                    if (localImageRoot != null) {

                        try {

                            // Canonical paths resolve '..', so /Images/../x lands outside the root
                            // and isWithin rejects it; such paths and missing files fall through
                            // to the code below.
                            val imageFile = File(localImageRoot + uriPath).canonicalFile

                            if (isWithin(File(localImageRoot).canonicalFile, imageFile)) {

                                AppLogger.d("Loading from local: %s", url)
                                val inputStream = FileInputStream(imageFile)

                                return WebResourceResponse(mimeType, "utf-8", inputStream)
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            // No-op
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        if (url.startsWith("app-") && ext in listOf("png", "jpg", "jpeg")) {

            val imageUrl = url.substring("app-".length)

            var inputStream = resourceController.openImageStream(imageUrl).also { it ->
                if (it != null) AppLogger.d("Loading from image cache: %s", imageUrl)
            }

            if (inputStream == null) {

                // Resolve the source to load, download the bitmap and store it in the disk cache

                val resultTask = resourceController.fetchImage(imageUrl, ResourceType.IMAGE)
                // Waits at most one second; if fetchImage is still running, result is null and the
                // WebView handles the request.
                resultTask.waitForCompletion(1, TimeUnit.SECONDS)

                val sourceToLoad = resultTask.result ?: return null

                AppLogger.d("Loading from network: %s", sourceToLoad)

                try {

                    val bitmap = ImageLoader.getInstance().loadImageSync(sourceToLoad)
                    // Saved under the requested URL, not the resolved source, so a later
                    // openImageStream for imageUrl finds it on disk.
                    ImageLoader.getInstance().diskCache.save(imageUrl, bitmap)

                    inputStream = bitmap?.let { BitmapUtils.toPngStream(it) }

                } catch (e: Exception) {
                    // Any load or save failure leaves the request to the WebView.
                    inputStream = null
                }
            }

            if (inputStream != null) return WebResourceResponse(mimeType, "utf-8", inputStream)
        }

        return null
    }

    // Walks up from file through its parents until one equals base; both must already be canonical
    // for the comparison to hold.
    private fun isWithin(base: File, file: File): Boolean {

        var current: File? = file
        while (current != null) {
            if (current == base) return true
            current = current.parentFile
        }
        return false
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {

        // Only a failure of the current page blanks the view; the about:blank check keeps a
        // failing blank page from reloading itself.
        if (view.url != "about:blank" && request.url.toString() == view.url) {

            // This will completely clear the web view, if the failing url is the current url loaded on view
            view.loadUrl("about:blank")
        }
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {

        if (failingUrl != view.url) return

        // This will completely clear the web view, if the failing url is the current url loaded on view
        view.loadUrl("about:blank")
    }
}
