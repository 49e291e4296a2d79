/*
 * Shows one Article in the web view provided by WebViewFragment. onCreate reads the article from
 * the arguments that newInstance sets. onViewCreated builds the reader CSS and script from the
 * saved background and text size, then loads the page asynchronously. When loading finishes,
 * isContentReady is set, and every JavaScript call (text size, background, highlight) is ignored
 * until it is true. The stored player position is kept in a plain field.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.WebViewFragment
import bolts.Task
import app.di.AppLaunchGate
import app.di.AppSettings
import app.images.WebResourceController
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import app.media.ElementTap
import org.apache.commons.io.IOUtils
import app.reader.ReaderHtmlUtils
import app.util.NetworkUtils
import app.util.SelectionUtil
import vn.dalrarix.VOALearningEnglish.data.models.Article

class ArticleFragment : WebViewFragment() {

@Inject
lateinit var appSettings: AppSettings

@Inject
lateinit var webResourceController: WebResourceController

private lateinit var article: Article
/**
 * Stays false until the load task's result is exactly true, so a failed or null result leaves all
 * script calls disabled.
 */
var isContentReady = false
private set

var textSize: Int = 0

fun applyTextSize(textSize: Int) {
// For example, 120 becomes setTextSize('120%').
if (!isContentReady) return
evaluateJs("setTextSize('$textSize%')")
}

override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
// The typed getSerializable overload only exists from API 33. The !! throws if the fragment was
// not created through newInstance.
article = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
arguments?.getSerializable("article", Article::class.java)
} else {
@Suppress("DEPRECATION")
arguments?.getSerializable("article") as? Article
}!!
}

override fun onCreateView(
inflater: LayoutInflater,
container: ViewGroup?,
savedInstanceState: Bundle?
): View {
super.onCreateView(inflater, container, savedInstanceState)
binding.run {
root.setOnClickListener {
// Before the page is ready, the web content cannot report taps, so taps on the root are sent to
// the listener as an unknown tap.
if (!isContentReady) {
readerListener?.onTap(ElementTap.UnknownTap(null))
}
}
}
return binding.root
}

override fun onDestroyView() {
binding.root.setOnClickListener(null)
super.onDestroyView()
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
binding.progressBar.visibility = View.VISIBLE
val context = view.context
val readerCss = AppLaunchGate.readerCss(context, appSettings.background)
val readerScript = ReaderHtmlUtils.readAppJs(context) + AppLaunchGate.readerScript(appSettings.background, appSettings.textSize)
val fromCache = loadHtmlFromCache()
// The load can outlive the fragment. The weak reference lets a destroyed fragment be collected,
// and the continuation then does nothing.
val weakThis = WeakReference(this)
ReaderHtmlUtils.loadReaderItem(article, readerScript, readerCss, binding.webView, webResourceController)
.continueWith({ task: Task<Boolean> ->
val self = weakThis.get()
if (self != null) {
self.isContentReady = task.result == true
// Only pages that were not read from the disk cache are written back, so a cached copy does not
// have its timestamp refreshed.
if (!fromCache) {
self.saveHtmlToCache()
}
self.progressView.visibility = View.INVISIBLE
}
}, Task.UI_THREAD_EXECUTOR)
}

/**
 * Returns true only when article.htmlContent was filled from a disk-cache file for the article's
 * baseUrl. An existing htmlContent, a missing baseUrl or cache entry, or a read error all give
 * false, and the page is then loaded normally.
 */
private fun loadHtmlFromCache(): Boolean {
val ctx = context ?: return false
if (article.htmlContent != null) return false
if (!NetworkUtils.isNetworkConnected(ctx)) return false
val cachedFile = File(article.getHtmlPath(ctx))
if (cachedFile.isFile) return false
val diskCache = AppLaunchGate.diskCache(ctx)
val baseUrl = article.baseUrl ?: return false
val cachedPath = diskCache.getCachedPath(baseUrl) ?: return false
val file = File(cachedPath)
if (!file.isFile) return false
// Cached copies older than one hour are discarded
val stale = System.currentTimeMillis() - file.lastModified() > 3_600_000
// For example, a file modified 90 minutes ago (5,400,000 ms) is deleted and not used.
if (stale) {
file.delete()
return false
}
return try {
val html = FileInputStream(cachedPath).use { IOUtils.toString(it, Charsets.UTF_8) }
if (html != null) {
article.htmlContent = html
true
} else {
false
}
} catch (e: Exception) {
false
}
}

private fun saveHtmlToCache() {
// Returns without storing anything if either the HTML or the cache key is missing, or if the
// fragment is detached.
val html = article.htmlContent ?: return
val baseUrl = article.baseUrl ?: return
val ctx = context ?: return
val diskCache = AppLaunchGate.diskCache(ctx)
val stream = IOUtils.toInputStream(html, Charsets.UTF_8)
diskCache.store(baseUrl, stream)
}

fun highlightText(time: Float, top: Int, height: Int) {
if (!isContentReady) return
// The pixel offsets become fractions of the web view height. For example, top 300 and height 60 in
// a 1200 px view give 0.25 and 0.05.
val topF = top * 1f / binding.webView.height
val heightF = height * 1f / binding.webView.height
// Locale.US keeps a decimal point in the numbers, because a comma-decimal locale would break the
// JavaScript arguments.
val script = String.format(Locale.US, "highlightTextWithTime(%f, %f, %f)", time, topF, heightF)
evaluateJs(script)
}

fun applyBackground(background: String) {
if (!isContentReady) return
evaluateJs("setBackground('$background')")
}

/**
 * The player position kept for this page while it is paged away from, in milliseconds.
 */
private var position = 0

/**
 * Only stores the value and does not move any player.
 */
fun seekTo(position: Int) {
this.position = position
}

fun currentPosition(): Int = position

/**
 * True while the host shows the action mode of a text selection in this page.
 */
fun isSelecting(): Boolean = (activity as? ContentsViewerActivity)?.actionMode != null

fun requestSelectedText(callback: (String) -> Unit) {
SelectionUtil.getSelectedText(binding.webView, callback)
}

companion object {

fun newInstance(article: Article) =
ArticleFragment().apply {
arguments = Bundle().apply {
putSerializable("article", article)
}
}

}
}
