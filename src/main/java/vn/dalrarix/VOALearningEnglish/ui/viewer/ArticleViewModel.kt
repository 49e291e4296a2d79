package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.webkit.WebView
import app.analytics.Analytics
import app.analytics.Referrer
import app.collection.CollectionService
import app.di.AppConfig
import app.di.AppGlobal
import app.di.AppLaunchGate
import app.di.AppSettings
import app.images.WebResourceController
import app.links.MediaCollection
import app.links.fromPath
import app.media.ContentItem
import app.media.ElementTap
import app.media.ItemRef
import app.media.getItemDirectory
import app.reader.ReaderHtmlUtils
import app.util.NetworkUtils
import app.util.TextUtil
import bolts.Task
import vn.dalrarix.VOALearningEnglish.data.models.Article

/**
 * The older article viewer's state: the article, its collection and position, its reader page,
 * likes, and the page's taps turned into requests.
 */
class ArticleViewModel(
    val article: Article,
    playlistInfo: MediaCollection?,
    index: Int,
    private val appConfig: AppConfig,
    private val appGlobal: AppGlobal,
    collectionService: CollectionService,
    private val webResourceController: WebResourceController,
    private val appSettings: AppSettings
) : PlayerViewModel(playlistInfo, index, collectionService) {

    override fun getArticle(): ContentItem = article

    /** The banner's ad unit for articles. */
    fun bannerAdUnit(): String = appConfig.articleLabel()

    /** Counts the screen and adds the article to the history (not when opened from the history). */
    fun onArticleOpened() {
        Analytics.logScreen("article")
        article.addToDeviceIndex(webResourceController.context)
        if (playlistInfo?.collectionId == -4) return
        Task.callInBackground { collectionService.addToCollection(article, MediaCollection.HISTORY) }
    }

    /** Records the read with where it came from; the collection wins over the given referrer. */
    fun trackReferrer(referrer: Referrer?) {
        val source = playlistInfo?.asReferrer() ?: referrer
        Analytics.trackEvent("article", "article::${article.articleId}", article.title ?: "", source)
        article.trackRead(source)
    }

    /** Loads the article's reader page, with the reader's style and script, into [webView]. */
    fun loadInto(webView: WebView): Task<Any> {
        val context = webView.context
        val readerCss = AppLaunchGate.readerCss(context, appSettings.background)
        val readerScript = ReaderHtmlUtils.readAppJs(context) +
            AppLaunchGate.readerScript(appSettings.background, appSettings.textSize)
        return ReaderHtmlUtils.loadReaderItem(article, readerScript, readerCss, webView, webResourceController).cast()
    }

    /** Flips the like and stores it: true likes, false unlikes; the collection service counts it. */
    fun toggleLike() {
        article.isLiked = article.isLiked != true
        if (article.isLiked == true) {
            collectionService.like(article)
        } else {
            collectionService.unlike(article)
        }
    }

    fun handleWebViewEvent(event: ElementTap) {
        when (event) {
            is ElementTap.ImageTap -> imageSubject.onNext(Pair(localPath(event.src), event.caption))
            is ElementTap.SlideshowTap -> imageListSubject.onNext(Pair(event.imgSrcs.map { localPath(it) }, event.captions))
            is ElementTap.LinkTap -> openLink(event.href)
            is ElementTap.RelatedItemTap -> {
                // "article/123" opens article 123; anything else is dropped.
                if (!event.src.startsWith("article/")) return
                val articleId = event.src.substring("article/".length).toIntOrNull() ?: return
                itemClickSubject.onNext(Pair(ItemRef(ItemRef.DeepLinkType.ARTICLE, articleId.toString()), Referrer("related", article.globalId())))
            }
            else -> {}
        }
    }

    private fun localPath(src: String): String =
        if (TextUtil.isBareHost(src)) "${getItemDirectory(article, webResourceController.context)}/$src" else src

    private fun openLink(href: String) {
        if (!TextUtil.isHttpUrl(href)) return
        if (AppLaunchGate.isInternalUrl(href)) {
            val itemRef = NetworkUtils.getPath(href)?.let { ItemRef.fromPath(it) } ?: return
            itemClickSubject.onNext(Pair(itemRef, Referrer("link", article.globalId())))
        } else {
            urlSubject.onNext(href)
        }
    }
}
