/*
 * Prepares article HTML for the reader WebView and loads it against the item's base URL.
 * loadReaderItem picks the HTML source and WebViewClient on the calling thread. buildPage then
 * parses the page on a background task, starts audio and video downloads, prefixes image
 * addresses, injects app script and style, and loads the result on the UI thread. Finished media
 * downloads swap sources later through JavaScript changeMediaSrc calls. Across threads the WebView
 * is held only weakly, so a destroyed view simply receives no further updates.
 */
package app.reader

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import app.images.LocalImageWebViewClient
import app.images.ResourceType
import app.images.WebResourceController
import app.media.ReaderItem
import app.util.NetworkUtils
import app.util.TextUtil
import bolts.Task
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.regex.Pattern
import org.apache.commons.io.IOUtils
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.TagNode
import vn.dalrarix.sdk.R

object ReaderHtmlUtils {

    /**
     * DOTALL lets the footer span lines. The reluctant ".*?" ends each such footer at its own
     * "</footer>".
     */
    private val hiddenFooterPattern =
        Pattern.compile("<footer class=\"footer app-hidden\">.*?</footer>", Pattern.DOTALL)

    @JvmStatic
    fun loadReaderItem(
        readerItem: ReaderItem,
        appJs: String?,
        appCss: String?,
        webView: WebView,
        webResourceController: WebResourceController
    ): Task<Boolean> =
        readerItem.getHtmlPath(webResourceController.context).let { filename ->
            val file = File(filename)
            // When the item's HTML file exists, its text is used and the client resolves images
            // against the file's folder. Otherwise the cached htmlContent, possibly null, is used
            // with no local folder.
            val html = if (file.isFile) {
                val html = FileInputStream(filename).use { IOUtils.toString(it, Charsets.UTF_8) }
                webView.webViewClient =
                    LocalImageWebViewClient(file.parent, webResourceController)
                html
            } else {
                val html = readerItem.htmlContent
                webView.webViewClient = LocalImageWebViewClient(null, webResourceController)
                html
            }
            val webViewRef = WeakReference(webView)
            Task.callInBackground {
                buildPage(
                    readerItem, html, webResourceController, webViewRef, appJs, appCss
                )
            }
        }

    private fun buildPage(
        readerItem: ReaderItem,
        initialHtml: String?,
        webResourceController: WebResourceController,
        webViewRef: WeakReference<WebView>,
        appJs: String?,
        appCss: String?
    ): Boolean {
        // Returns false without loading when the item has no base URL or no HTML can be obtained.
        // When there is no initial HTML, the page is fetched, its hidden footers are stripped, and
        // it is stored back into htmlContent so a later load can reuse it.
        val url = readerItem.baseUrl ?: return false
        val html = if (initialHtml != null) {
            initialHtml
        } else {
            val httpClient = webResourceController.httpClient
            val str = NetworkUtils.fetchText(url, httpClient)?.let(::stripHiddenFooter)
            readerItem.htmlContent = str
            str
        }
            ?: return false
        // This tree comes from the unmodified HTML. It drives media scheduling and the slideshow
        // pass, while prefixLazyImages parses again after its own edits.
        val rootNode: TagNode = HtmlCleaner().clean(html)
        webViewRef.get()?.run {
            scheduleAudioUpdates(rootNode, this, webResourceController)
            scheduleVideoUpdates(rootNode, this, webResourceController)
        }
        // Images are prefixed before the script and style are injected, so addresses inside the
        // injected code are not rewritten. The script comes from the argument or else the raw
        // resource; style is added only when given.
        val finalHtml = html
            .let { prefixLazyImages(it, rootNode) }
            .let { injectAppJs(it, appJs ?: readAppJs(webResourceController.context)) }
            .let { if (appCss == null) it else injectAppCss(it, appCss) }

        // The page is loaded on the UI thread, and true only means a load was scheduled.
        Task.call({ loadPageData(webViewRef, url, finalHtml) }, Task.UI_THREAD_EXECUTOR)
        return true
    }


    private fun loadPageData(webViewRef: WeakReference<WebView>, baseUrl: String, html: String):
            WebView? = webViewRef.get()?.apply {
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
    }

    /**
     * Removes every hidden footer and adds a rule before "</head>" that hides the remaining
     * app-hidden elements. It also drops app-hidden from the five feature classes so those blocks
     * show. Matching is on exact text, so other spacing or class order is left untouched.
     */
    @JvmStatic
    fun stripHiddenFooter(htmlContent: String): String {
        return hiddenFooterPattern.matcher(htmlContent).replaceAll("")
            .replace(
                "</head>",
                "<style>\n.app-hidden {display: none;}\n</style>\n</head>"
            )
            .replace("\"feature-audio app-hidden\"", "\"feature-audio\"")
            .replace("\"feature-video app-hidden\"", "\"feature-video\"")
            .replace("\"feature-youtube app-hidden\"", "\"feature-youtube\"")
            .replace("\"feature-vimeo app-hidden\"", "\"feature-vimeo\"")
            .replace("\"feature-twitter app-hidden\"", "\"feature-twitter\"")
    }

    /**
     * Every "</head>" occurrence gets the style block; text without one is returned unchanged.
     */
    @JvmStatic
    fun injectAppCss(htmlContent: String, appCss: String): String {
        return htmlContent
            .replace(
                "</head>",
                "<style>\n$appCss\n</style>\n</head>"
            )
    }

    /**
     * The script goes before every "</body>", so it runs after the page body has been parsed.
     */
    @JvmStatic
    fun injectAppJs(htmlContent: String, appJs: String): String {
        return htmlContent
            .replace(
                "</body>",
                "<script type='text/javascript'>$appJs</script>\n</body>"
            )
    }

    @JvmStatic
    fun readAppJs(context: Context): String {
        val iStream = context.applicationContext.resources.openRawResource((R.raw.appjs))
        try {
            return iStream.use { IOUtils.toString(it, Charset.defaultCharset()) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun releaseWebView(webView: WebView) {
        // The bridge name removed here must match the one registered in setupWebView. The parent
        // cast requires the WebView to still be attached when this is called.
        webView.webChromeClient = null
        webView.removeJavascriptInterface("nativeEventHandler")
        (webView.parent as ViewGroup).removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }

    @JvmStatic
    fun setupWebView(webView: WebView, jsInterface: JsEventHandler) {
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.run {
            javaScriptEnabled = true
        }
        webView.addJavascriptInterface(jsInterface, "nativeEventHandler")
        webView.webChromeClient =
            FullscreenChromeClient(webView)
    }

    @JvmStatic
    fun collectImageUrls(rootNode: TagNode): List<String> = mutableListOf<String>().apply {
        rootNode.getElementsByName("img", true).forEach {
            val src: String? = it.getAttributeByName("src")
            if (TextUtil.isHttpUrl(src) && !contains(src)) {
                add(src!!)
            }
            if (it.getAttributeByName("class") == "lazyload") {
                val dataSrc: String? = it.getAttributeByName("data-src")
                if (TextUtil.isHttpUrl(dataSrc) && !contains(dataSrc)) {
                    add(dataSrc!!)
                }
            }
        }
        rootNode.getElementsByName("video", true).forEach {
            val poster: String? = it.getAttributeByName("poster")
            if (TextUtil.isHttpUrl(poster) && !contains(poster)) {
                add(poster!!)
            }
        }
    }

    @JvmStatic
    fun collectMediaAttributes(rootNode: TagNode, tag: String): Map<String, Map<String, String>> =
        LinkedHashMap<String, LinkedHashMap<String, String>>().apply {
            rootNode.getElementsByName(tag, true).forEach {
                it.getAttributeByName("src")?.run {
                    if (!this@apply.containsKey(this)) {
                        this@apply[this] = LinkedHashMap<String, String>().apply {
                            it.getAttributeByName("data-duration")
                                ?.let { dur -> put("duration", dur) }
                            it.getAttributeByName("data-size")
                                ?.let { size -> put("size", size) }
                            it.getAttributeByName("data-ytid")
                                ?.let { ytId -> put("youtubeId", ytId) }
                        }
                    }
                }


            }
        }

    @JvmStatic
    fun collectTrimmedImageUrls(rootNode: TagNode): List<String> = mutableListOf<String>().apply {
        rootNode.getElementsByName("img", true).forEach {
            (it.getAttributeByName("src")?.trim()
                ?.takeIf { src -> src.isNotEmpty() }
                ?: it.getAttributeByName("data-src")?.trim())
                .run {
                    if (this != null && TextUtil.isHttpUrl(this) && !this@apply.contains(this)) {
                        add(this)
                    }
                }
        }
        rootNode.getElementsByName("video", true).forEach {
            val poster: String? = it.getAttributeByName("poster")
            if (TextUtil.isHttpUrl(poster) && !contains(poster)) {
                add(poster!!)
            }
        }
    }

    private fun scheduleAudioUpdates(
        node: TagNode, view: WebView,
        webResourceController: WebResourceController
    ) {
        val audioSources = collectMediaAttributes(node, "audio")
        val webViewRef = WeakReference(view)
        for (src in audioSources.keys) {
            if (!TextUtil.isHttpUrl(src) && !src.startsWith("app://")) {
                continue
            }
            val now = System.currentTimeMillis()
            webResourceController.fetchImage(src, ResourceType.AUDIO)
                .onSuccess { task ->
                    scheduleAudioSrcUpdate(src, now, webViewRef, task)
                }
        }
    }

    private fun scheduleAudioSrcUpdate(
        src: String,
        startTime: Long,
        webViewRef: WeakReference<WebView>,
        task: Task<String>,
    ) {
        val localUrl = task.result
        // When the fetch returns the original address, there is nothing to swap.
        if (localUrl == src) {
            return
        }
        val now = System.currentTimeMillis()
        // The swap happens no sooner than 2 s after the request began. A fetch finishing at 500 ms
        // waits 1500 ms, while one finishing at 3000 ms gives max(-1000, 0) = 0.
        val delay = Math.max(2000L - now + startTime, 0L)
        Task.delay(delay).onSuccess { updateAudioSource(webViewRef, src, localUrl, it) }
    }

    private fun updateAudioSource(
        webViewRef: WeakReference<WebView>,
        src: String, localUrl: String?,
        task: Task<Void>
    ) {
        // Skipped if the WebView has been collected by the time the delay ends.
        webViewRef.get()?.let { injectMediaSrcChange("audio", src, localUrl!!, it) }
    }

    @JvmStatic
    fun prefixLazyImages(htmlContent: String, rootNode: TagNode): String {
        // Slideshow images move their src to data-src; the first slide keeps its src as well
        var content = addSlideshowImageSources(htmlContent, rootNode)
        // The text is parsed again so addresses added by the slideshow pass are collected as well.
        HtmlCleaner().clean(content).let { rootNode ->
            for (url in collectImageUrls(rootNode)) {
                // An address already prefixed, e.g. by the pass of a URL that begins it (the same
                // image without its query), is left as it is.
                content = content.replace(Regex("(?<!app-)" + Regex.escape(url))) { "app-" + it.value }
            }
        }
        return content
    }

    @JvmStatic
    fun addSlideshowImageSources(content: String, rootNode: TagNode): String {
        var result = content
        rootNode.getElementsByName("div", true).forEach {
            if (it.hasAttribute("class")) {
                val clazz = it.getAttributeByName("class")
                if (clazz.contains("feature-slideshow")) {
                    val slides = it.getElementsByName("li", true)
                    if (!slides.isNullOrEmpty()) {
                        slides.forEachIndexed { index, slide ->
                            slide.findElementByName("img", true)?.also { img ->
                                img.getAttributeByName("src")?.also { src ->
                                    result = result.replace(
                                        src, if (slide === slides[0]) {
                                            "$src\" data-src=\"$src"
                                        } else {
                                            "\" data-src=\"$src"
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    private fun scheduleVideoUpdates(
        node: TagNode, view: WebView,
        webResourceController: WebResourceController
    ) {
        val videoSources = collectMediaAttributes(node, "video")
        val webViewRef = WeakReference(view)
        videoSources.keys.forEach { src ->
            if (TextUtil.isHttpUrl(src) || src.startsWith("app://")) {
                val now = System.currentTimeMillis()
                webResourceController.fetchImage(src, ResourceType.VIDEO)
                    .onSuccess { task ->
                        scheduleVideoSrcUpdate(src, now, webViewRef, task)
                    }
            }
        }
    }

    private fun scheduleVideoSrcUpdate(
        src: String,
        startTime: Long,
        webViewRef: WeakReference<WebView>,
        task: Task<String>,
    ) {
        val localUrl = task.result
        if (localUrl == src) {
            return
        }
        val now = System.currentTimeMillis()
        // Same 2 s minimum delay from the request start as for audio.
        val delay = Math.max(2000L - now + startTime, 0L)
        Task.delay(delay).onSuccess { updateVideoSource(webViewRef, src, localUrl, it) }
    }

    private fun updateVideoSource(
        webViewRef: WeakReference<WebView>, src: String, localUrl: String?,
        task: Task<Void>
    ) {
        webViewRef.get()?.let { injectMediaSrcChange("video", src, localUrl!!, it) }
    }

    private fun injectMediaSrcChange(
        mediaType: String, srcUrl: String, localUrl: String,
        view: WebView
    ) {
        val changeScript = String.format(
            "changeMediaSrc(%s, %s, %s)",
            toJsStringLiteral(mediaType), toJsStringLiteral(srcUrl), toJsStringLiteral(localUrl)
        )
        // evaluateJavascript is posted to the UI thread, since WebView calls belong there.
        Task.call({ runJavascript(view, changeScript) }, Task.UI_THREAD_EXECUTOR)
    }

    private fun toJsStringLiteral(value: String): String {
        val sb = StringBuilder("'")
        for (c in value) {
            when {
                c == '\\' || c == '\'' || c == '"' -> sb.append('\\').append(c)
                c < ' ' || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' ->
                    sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }
        return sb.append('\'').toString()
    }

    private fun runJavascript(view: WebView, script: String) {
        view.evaluateJavascript(script, null)
    }
}
