package vn.dalrarix.VOALearningEnglish.ui.viewer

import androidx.lifecycle.ViewModel
import app.analytics.Referrer
import app.collection.CollectionService
import app.links.MediaCollection
import app.media.ContentItem
import app.media.ItemRef
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The state the older viewers share: the collection the item was opened from, its items, the
 * item's position in them, and the requests the page makes (open an item, show images, open a
 * link), which BaseViewerActivity hands to the navigator.
 */
abstract class PlayerViewModel(
    val playlistInfo: MediaCollection?,
    val index: Int,
    protected val collectionService: CollectionService
) : ViewModel() {

    /** The collection's items; empty when the item was not opened from a collection. */
    val playlist: List<ContentItem> =
        if (playlistInfo != null) collectionService.itemsOf(playlistInfo) else emptyList()

    protected val itemClickSubject = PublishSubject.create<Pair<ItemRef, Referrer>>()
    protected val imageSubject = PublishSubject.create<Pair<String, String>>()
    protected val imageListSubject = PublishSubject.create<Pair<List<String>, List<String>>>()
    protected val urlSubject = PublishSubject.create<String>()

    /** The collection the item plays in, or null. */
    fun currentCollection(): MediaCollection? = playlistInfo

    abstract fun getArticle(): ContentItem

    fun currentIndex(): Int = index

    open fun relatedItems(): List<ContentItem> = playlist

    fun hasPrevious(): Boolean = index > 0 && index - 1 < relatedItems().size

    fun hasNext(): Boolean = index >= 0 && index + 1 < relatedItems().size

    fun playlistSource(): MediaCollection? = playlistInfo

    fun itemClicks(): Observable<Pair<ItemRef, Referrer>> = itemClickSubject

    fun imageRequests(): Observable<Pair<String, String>> = imageSubject

    fun imageListRequests(): Observable<Pair<List<String>, List<String>>> = imageListSubject

    fun openUrlRequests(): Observable<String> = urlSubject
}
