/*
 * Supplies the pager of content items and turns taps inside a page into navigation events. items
 * is fixed at construction from the source collection, or holds just the opened item. Taps are
 * sent through onContentEvent by page position and come out on PublishSubjects. Subscribers get
 * only what is emitted after they subscribe. Likes, views and history are written through the
 * repository, Analytics and the item's own tracking.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.collection.CollectionService
import bolts.Task
import app.di.AppConfig
import app.di.AppGlobal
import app.di.AppLaunchGate
import app.analytics.Analytics
import app.analytics.Referrer
import app.images.WebResourceController
import app.links.MediaCollection
import app.links.fromPath
import app.media.ContentItem
import app.media.ElementTap
import app.media.ItemRef
import app.media.getItemDirectory
import io.reactivex.rxjava3.subjects.PublishSubject
import app.util.NetworkUtils
import app.util.TextUtil
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

class ContentsViewerViewModel(
val source: MediaCollection?,
inputItem: ContentItem,
private val fallbackReferrer: Referrer?,
private val appConfig: AppConfig,
private val appGlobal: AppGlobal,
val contentRepository: CollectionService,
private val webResourceController: WebResourceController
) : ViewModel() {

val items: List<ContentItem> = (
if (source != null) {
val sourceItems = contentRepository.itemsIn(source)
// Items are matched by globalId, not by identity.
val index = sourceItems.indexOfFirst { it.globalId() == inputItem.globalId() }
// The opened item goes first when the source does not contain it
if (index >= 0) sourceItems else (listOf(inputItem) + sourceItems)
} else {
listOf(inputItem)
}
)

/**
 * Emits the target item and a referrer that names the page the link was tapped from.
 */
val articleEvents = PublishSubject.create<Pair<ItemRef, Referrer>>()
val imageEvents = PublishSubject.create<Pair<String, String>>()
val imageListEvents = PublishSubject.create<Pair<List<String>, List<String>>>()
val externalLinkEvents = PublishSubject.create<String>()

interface Factory {
fun create(source: MediaCollection?, contentItem: ContentItem, referrer: Referrer?): ContentsViewerViewModel
}

companion object {
/**
 * The requested modelClass is ignored. Whatever class is asked for, this always builds a
 * ContentsViewerViewModel, so it must only be used for that type.
 */
fun provideFactory(
assistedFactory: Factory,
contentItem: ContentItem,
source: MediaCollection?,
referrer: Referrer?
): ViewModelProvider.Factory {
return object : ViewModelProvider.Factory {
@Suppress("UNCHECKED_CAST")
override fun <T : ViewModel> create(modelClass: Class<T>): T {
return assistedFactory.create(source, contentItem, referrer) as T
}
}
}
}

/**
 * Throws if position is outside items.
 */
fun getItemLabel(position: Int): String = when (items[position]) {
is Video -> appConfig.videoLabel()
else -> appConfig.articleLabel()
}

fun toggleLike(value: ContentItem) {
// The item's state is flipped first, and the new state decides the write: true stores a like,
// while false or null removes it. Listeners are then told through the event bus.
value.isLiked = value.isLiked != true
if (value.isLiked == true) {
contentRepository.like(value)
} else {
contentRepository.unlike(value)
}
appGlobal.itemUpdates.onNext(value)
}

fun onContentEvent(element: ElementTap, position: Int) {
// Taps reported for a position with no item are ignored.
val contentItem = items.getOrNull(position) ?: return
when (element) {
is ElementTap.ImageTap -> openImage(contentItem, element.src, element.caption)
is ElementTap.SlideshowTap -> handleSlideshow(contentItem, element.imgSrcs, element.captions)
is ElementTap.LinkTap -> handleExternalLink(contentItem, element.href)
is ElementTap.RelatedItemTap -> handleRelatedArticle(contentItem, element.src)
else -> {}
}
}

private fun openImage(contentItem: ContentItem, src: String, caption: String) {
imageEvents.onNext(
if (TextUtil.isBareHost(src)) {
val basePath = getItemDirectory(contentItem, webResourceController.context)
Pair("$basePath/$src", caption)
} else {
Pair(src, caption)
}
)
}

private fun handleExternalLink(contentItem: ContentItem, src: String) {
// Only links that TextUtil.isHttpUrl accepts are handled. Internal links that do not resolve to a
// path or an ItemRef are dropped silently.
if (!TextUtil.isHttpUrl(src)) return
if (AppLaunchGate.isInternalUrl(src)) {
val path = NetworkUtils.getPath(src)
if (path != null) {
val itemRef = ItemRef.fromPath(path)
if (itemRef != null) {
val referrer = Referrer("link", contentItem.globalId())
articleEvents.onNext(Pair(itemRef, referrer))
}
}
} else {
externalLinkEvents.onNext(src)
}
}

private fun handleRelatedArticle(contentItem: ContentItem, src: String) {
// For example, "article/123" opens article 123, "article/007" becomes "7", and "article/abc" is
// ignored.
if (!src.startsWith("article/")) return
val articleId = src.substring("article/".length).toIntOrNull() ?: return
val itemRef = ItemRef(ItemRef.DeepLinkType.ARTICLE, articleId.toString())
val referrer = Referrer("related", contentItem.globalId())
articleEvents.onNext(Pair(itemRef, referrer))
}

private fun handleSlideshow(contentItem: ContentItem, urls: List<String>, captions: List<String>) {
val resolved = mutableListOf<String>()
// Each URL is resolved the same way as in openImage. The captions pass through unchanged and stay
// paired by index.
val basePath = getItemDirectory(contentItem, webResourceController.context)
for (url in urls) {
if (TextUtil.isBareHost(url)) {
resolved.add("$basePath/$url")
} else {
resolved.add(url)
}
}
imageListEvents.onNext(Pair(resolved, captions))
}

fun isDownloaded(contentItem: ContentItem): Boolean {
return appGlobal.isDownloaded(contentItem)
}

fun trackView(contentItem: ContentItem) {
// The source collection's referrer takes precedence over the one given at creation.
val referrer = source?.asReferrer() ?: fallbackReferrer
when (contentItem) {
is Article -> {
Analytics.trackEvent("article", "article::${contentItem.articleId}", contentItem.title ?: "", referrer)
contentItem.trackRead(referrer)
contentItem.addToDeviceIndex(webResourceController.context)
}
is Video -> {
Analytics.trackEvent("video", "video::${contentItem.videoId}", contentItem.title ?: "", referrer)
contentItem.trackWatch(referrer)
contentItem.addToDeviceIndex(webResourceController.context)
}
}
}

fun recordHistoryInBackground(contentItem: ContentItem) {
if (source?.collectionId == -4) return
// The write runs off the main thread, and its result or failure is not observed.
Task.callInBackground {
contentRepository.addToCollection(contentItem, MediaCollection.HISTORY)
}
}

}
