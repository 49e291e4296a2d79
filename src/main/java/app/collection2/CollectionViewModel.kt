/*
 * Drives a screen for one media collection, starting from cached items and loading fresh items,
 * program pages or search results from CollectionService as Bolts tasks. After construction, every
 * change to the items goes through setItems, which keeps the collection's itemCount in step,
 * broadcasts the collection on appGlobal.collectionUpdates when the count changes, and posts the
 * list with native ads mixed in when an injector exists. Item changes published on
 * appGlobal.itemUpdates are merged into matching items on the main thread. Task continuations run
 * on the UI thread and reach the view model through weak references, and onCleared destroys the
 * injector and disposes the subscription.
 */
package app.collection2

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ads.NativeAdInjector
import ads.NativeAdItem
import com.google.firebase.auth.FirebaseAuth
import bolts.Task
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import app.analytics.Analytics
import app.media.ContentItem
import app.collection.CollectionService
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import app.di.AppConfig
import app.di.AppGlobal
import app.di.AppLaunchGate
import app.links.MediaCollection
import viewmodel.BaseViewModel
import viewmodel.BaseViewModel.PagingState as State
import app.util.StoragePaths
import app.images.WebResourceController
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.max

class CollectionViewModel(
    context: Context,
    appConfig: AppConfig,
    val appGlobal: AppGlobal,
    val collectionInfo: MediaCollection,
    private val contentRepository: CollectionService,
    private val webResourceController: WebResourceController,
    val prefs: SharedPreferences
) :
    BaseViewModel() {

    /**
     * Seeded from the repository cache so the screen can show content before any fetch finishes;
     * only setItems replaces it later.
     */
    private var items: List<ContentItem> = contentRepository.getCachedItems(collectionInfo)
    /**
     * Starts as EMPTY or CONTENT from the cached list; the loading methods switch it to a loading
     * state until handleResult settles it.
     */
    private val state = MutableLiveData(if (items.isEmpty()) State.EMPTY else State.CONTENT)
    /**
     * Only program collections page; loadProgramPage sets this to false once a later page brings
     * nothing new.
     */
    var hasMoreItems = collectionInfo.isProgram
        private set

    private val subscription : Disposable
    /**
     * Stays null when the app is ad-free or after disablePaging, and setItems then posts the plain
     * item list.
     */
    private var pager : NativeAdInjector? = null

    init {
        // Items changed elsewhere, including this view model's own removeItem broadcasts, are
        // merged through updateItemInList.
        subscription = appGlobal.itemUpdates.observeOn(AndroidSchedulers.mainThread()).subscribe { item -> updateItemInList(item) }
        // Written directly here, so the first setItems call does not broadcast a count change for
        // the cached list.
        collectionInfo.itemCount = items.size
        getListItems().value = items

        if (AppLaunchGate.isAdFree(context) == false) {
            // Playlists use their current item count as the injector's page size, while other
            // collections use 30.
            val pageSize = if (collectionInfo.isPlaylist) {
                items.size
            } else {
                30
            }

            // The injector callback holds only a weak reference, so it never keeps a cleared view
            // model reachable.
            val weakSelf = WeakReference(this)

            pager = NativeAdInjector(context, appConfig.appId, AppLaunchGate.getAdUnitId(context), pageSize) {
                weakSelf.get()?.setItems()
            }
        }
    }

    interface Factory {
        fun create(collectionInfo: MediaCollection) : CollectionViewModel
    }
    companion object {

        /**
         * Lets ViewModelProvider build this view model for one collection; the requested
         * modelClass is ignored and the result is cast to T unchecked.
         */
        fun createFactory (assistedFactory : Factory, collectionInfo : MediaCollection) : ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create (
                    modelClass: Class<T>
                ): T {
                    return assistedFactory.create(collectionInfo) as T
                }
            }
        }
    }

    /**
     * Programs and collections with an owner can page, and unowned non-program collections cannot.
     */
    override fun canPaginate(): Boolean {
        if (collectionInfo.isProgram) return true
        return collectionInfo.userId != null
    }

    override fun getState(): MutableLiveData<State> {
        return state
    }

    fun getItems(): List<ContentItem> {
        return items
    }

    fun isEditable(): Boolean {
        return !collectionInfo.isProgram
    }

    /**
     * Unowned non-program collections never ask for a refresh; others do once an hour (3600 * 1000
     * ms) has passed since saveLastUpdated, or at once if no time is stored.
     */
    fun isRefreshNeeded(): Boolean {
        if (!collectionInfo.isProgram && collectionInfo.userId == null) return false
        val lastUpdated = prefs.getLong(getLastUpdatedKey(), 0)
        return System.currentTimeMillis() - lastUpdated >= 3600 * 1000
    }

    /**
     * Does nothing without an ad injector; otherwise it derives how many ad pages and placeholder
     * slots the injector should hold from the scroll position.
     */
    fun updatePagingState(
        position: Int,
        pageSize: Int,
        itemCount: Int
    ) {
        val pager = pager ?: return // Could be null when ad removed

        // Example: position 45, pageSize 30, itemCount 2 gives page 1, max(3 * 2 + 1, 7) = 7 pages
        // and 3 placeholder slots.
        val currentPage = position / pageSize
        val numberOfPages = max((currentPage + 2) * itemCount + 1, 7)
        // With itemCount 1 at position 95 and pageSize 30, page 3 gives max(2, 1) = 2 slots; lower
        // pages still get at least 1.
        val numberOfSlotsToShowPlaceholder = if (itemCount == 1) {
            max(currentPage - 1, 1)
        } else {
            itemCount + 1
        }
        pager.configure(numberOfPages, numberOfSlotsToShowPlaceholder)
    }

    /**
     * Force-fetches the collection, replaces the items and broadcasts the new count; if the view
     * model is gone on success, completion is never called.
     */
    fun fetchItems(completion: (Boolean) -> Unit) {
        val weakSelf = WeakReference(this)
        contentRepository.fetchItems(collectionInfo, true)
            .continueWith ({ task ->
                if (task.isFaulted) {
                    completion(false)
                    return@continueWith
                }

                val self = weakSelf.get() ?: return@continueWith

                self.setItems(task.result)

                self.collectionInfo.itemCount = task.result.size
                self.appGlobal.collectionUpdates.onNext(self.collectionInfo)

                completion(true)
            }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Reports only whether the repository's sync task finished without fault; the shown items stay
     * as they are.
     */
    fun syncCollection(completion: (Boolean) -> Unit) {
        contentRepository.syncCollection(collectionInfo).continueWith ({ task ->
            completion(task.isFaulted == false)
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Builds a Branch short link for a collection that has an objectId, then stores the link on
     * the collection and sends it with its metadata to the repository; completion gets null when
     * there is no objectId or link generation fails.
     */
    fun shareCollection(context: Context, completion: (String?) -> Unit) {

        if (collectionInfo.objectId == null) {
            completion(null)
            return
        }
        val user = FirebaseAuth.getInstance().currentUser
        val userName = user?.displayName

        // The owner's display name is appended to the title only when a signed-in user has one.
        val title = collectionInfo.name + (if (userName != null) ", a playlist by ${userName}" else "")
        val buo : BranchUniversalObject = BranchUniversalObject()
            .setTitle(title)
            .setCanonicalUrl("https://links.example/playlists/${collectionInfo.objectId!!}")

        val imageItem = contentRepository.getCoverItem(collectionInfo)
        if (imageItem?.cover != null) {
            buo.setContentImageUrl(imageItem.cover)
        }

        buo.contentMetadata.addCustomMetadata("name", collectionInfo.name)
        if (userName != null) {
            buo.contentMetadata.addCustomMetadata("owner", userName)
        }

        val lp : LinkProperties = LinkProperties()
            .addControlParameter("\$ios_deepview","voa_learning_english_deepview_playlist")
            .addControlParameter("\$android_deepview", "voa_learning_english_deepview_playlist")
            .addControlParameter("\$desktop_deepview","voa_learning_english_deepview_playlist")

        buo.generateShortUrl(context, lp) { url, error ->
            if (error != null || url == null) {
                completion(null)
                return@generateShortUrl
            }

            // The image entry is added after the link exists, so it reaches only the stored
            // metadata sent with branch_data.
            val thumbnail = buo.imageUrl
            if (thumbnail != null) {
                buo.contentMetadata.addCustomMetadata("image", thumbnail)
            }
            val param = mapOf(
                "branch_link" to url,
                "branch_data" to buo.contentMetadata.customMetadata)

            // The link is kept on the collection before the repository update is handed the map of
            // link and metadata.
            collectionInfo.branchLink = url
            contentRepository.updateCollectionData(collectionInfo, param)
            completion(url)
        }
    }

    fun removeItem(item: ContentItem) {
        // For collection id -2 the item is unliked and broadcast, for -3 its stored file is
        // deleted first, and any other id only removes it through the repository.
        when (collectionInfo.collectionId) {
            -2 -> {
                contentRepository.unlikeItem(item)
                appGlobal.itemUpdates.onNext(item)
            }
            -3 -> {
                val path = item.getRelPath()
                // A missing file just skips deletion, and a deletion error is printed without
                // stopping the repository removal.
                val filePath = StoragePaths.findExistingFile(webResourceController.context, path)
                if (filePath != null) {
                    try {
                        File(filePath).deleteRecursively()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                contentRepository.removeItem(item, collectionInfo)
                appGlobal.itemUpdates.onNext(item)
            }
            else -> {
                contentRepository.removeItem(item, collectionInfo)
            }
        }

        // The shown list changes only when the item is found by equality; an absent item leaves
        // items and the count untouched.
        val index = items.indexOf(item)
        if (index >= 0) {
            val update = items.toMutableList()
            update.removeAt(index)
            setItems(update)

            collectionInfo.itemCount = items.size
            appGlobal.collectionUpdates.onNext(collectionInfo)
        }
    }

    /**
     * Reloads the whole collection; the refresh flag passed to the repository is true only for
     * liked or suggested playlists.
     */
    fun loadContent () : Task<*> {
        state.value = if (items.isEmpty()) State.EMPTY_LOADING else State.CONTENT_LOADING
        val weakSelf = WeakReference(this)
        // handleResult runs only while the view model exists, but the last-updated time is saved
        // on any successful fetch.
        return contentRepository.fetchItems(collectionInfo, (collectionInfo.isLikedPlaylist || collectionInfo.isSuggestedPlaylist) )
            .continueWith ({ task -> weakSelf.get()?.handleResult(task) ; if (task.isFaulted == false) saveLastUpdated() }, Task.UI_THREAD_EXECUTOR)
    }

    fun deleteCollection (completion: (Boolean) -> Unit) {
        contentRepository.deleteCollection(collectionInfo).continueWith ({ task ->
            completion(task.isFaulted == false)
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Empties the collection in the repository, then sets the count to 0 before setItems so the
     * broadcast happens once, below.
     */
    fun clearCollection () {
        contentRepository.clearCollection(collectionInfo)

        collectionInfo.itemCount = 0
        setItems(emptyList())
        appGlobal.collectionUpdates.onNext(collectionInfo)
    }

    /**
     * Detaches the collection from its owner, saves it with its current items and broadcasts the
     * change.
     */
    fun clearOwnership () {
        collectionInfo.userId = null
        collectionInfo.userName = null
        contentRepository.saveCollection(collectionInfo)
        contentRepository.saveItems(collectionInfo, items)

        appGlobal.collectionUpdates.onNext(collectionInfo)
    }

    fun savePlaylist(completion: (Boolean) -> Unit) {
        // A system playlist that is not yet liked takes the liked owner before the copy is saved.
        if (collectionInfo.isLikedPlaylist == false) {
            if (collectionInfo.isSystemPlaylist) {
                collectionInfo.userId = MediaCollection.USER_ID_SYSTEM_LIKED
            }
            contentRepository.savePlaylist(collectionInfo.copy(), items).continueWith ({ task ->
                // A failed save gives a system playlist its "system::suggested" owner back.
                if (task.isFaulted && collectionInfo.isSystemPlaylist) {
                    collectionInfo.userId = MediaCollection.USER_ID_SYSTEM_SUGGESTED
                }
                completion(task.isFaulted == false)
            }, Task.UI_THREAD_EXECUTOR)
        } else {
            contentRepository.unsavePlaylist(collectionInfo.copy()).continueWith ( { task ->
                if (collectionInfo.isSystemPlaylist) {
                    if (task.isFaulted) {
                        collectionInfo.userId = MediaCollection.USER_ID_SYSTEM_LIKED
                    }
                    else {
                        contentRepository.saveCollection(collectionInfo)
                    }
                }
                completion(task.isFaulted == false)
            }, Task.UI_THREAD_EXECUTOR)
            // Set right after queuing the unsave, so the collection already reads as suggested
            // while the task runs.
            if (collectionInfo.isSystemPlaylist) {
                collectionInfo.userId = MediaCollection.USER_ID_SYSTEM_SUGGESTED
            }
        }
    }

    /**
     * Copies the server's ids and timestamps onto this collection, then drops ownership and saves
     * it; a null result reports false.
     */
    fun createPlaylist(completion: (Boolean) -> Unit) {
        contentRepository.createPlaylist(collectionInfo.name)
            .continueWith ({ task ->
                if (task.result != null) {
                    collectionInfo.objectId = task.result.objectId
                    collectionInfo.collectionId = task.result.collectionId
                    collectionInfo.createdAt = task.result.createdAt
                    collectionInfo.updatedAt = task.result.updatedAt

                    clearOwnership ()
                    completion (true)
                } else {
                    completion (false)
                }
            }, Task.UI_THREAD_EXECUTOR)
    }

    fun rename(newName: String) {
        collectionInfo.name = newName
        contentRepository.updateCollection(collectionInfo)
        appGlobal.collectionUpdates.onNext(collectionInfo)
    }

    /**
     * Acts only when an injector exists and the app has become ad-free, reposting the list without
     * ad items.
     */
    fun disablePaging (context: Context) {
        if (pager != null && AppLaunchGate.isAdFree(context) == true) {
            pager?.destroy()
            pager = null
            setItems()
        }
    }

    /**
     * Positions refer to the shown list, ads included, and are mapped back to indexes in items
     * before the repository reorders.
     */
    fun moveItem (sourcePosition: Int, destinationPosition: Int) : Boolean {
        val listItems = getListItems().value ?: return false

        val sourceItem = listItems.getOrNull(sourcePosition) ?: return false
        var destinationItem = listItems.getOrNull(destinationPosition)
        // An ad at the target is replaced by its neighbour on the source's side, so dragging item
        // 2 onto an ad at 5 targets the item at 4.
        if (destinationItem is NativeAdItem) {
            destinationItem = if (sourcePosition < destinationPosition) {
                listItems.getOrNull(destinationPosition - 1)
            } else {
                listItems.getOrNull(destinationPosition + 1)
            }
        }
        // Rejects positions outside the list and moves onto the item itself.
        if (destinationItem == null || destinationItem == sourceItem) return false

        val sourceDataIndex = items.indexOf(sourceItem)
        val targetDataIndex = items.indexOf(destinationItem)
        if (sourceDataIndex < 0 || targetDataIndex < 0) return false

        setItems(contentRepository.moveItem(items, collectionInfo, sourceDataIndex, targetDataIndex))

        return true
    }

    /**
     * Program collections page through loadProgramPage; any other collection reloads in full
     * whatever the page.
     */
    override fun loadPage(page: Int): Task<*> {
        if (collectionInfo.isProgram) {
            return loadProgramPage(page)
        }
        return loadContent()
    }

    /**
     * On error the state falls back to EMPTY or CONTENT by what is shown; on success the result,
     * which may be null, goes to setItems.
     */
    fun handleResult(task: Task<*>) {
        if (task.error != null) {
            task.error.printStackTrace()
            state.value = if (getListItems().value?.isEmpty() == true) State.EMPTY else State.CONTENT
            return
        }
        state.postValue(State.CONTENT)
        setItems(task.result as List<ContentItem>?)
    }

    /**
     * With null input the current items are kept and only reposted, which toggleLike,
     * disablePaging and item merges rely on.
     */
    fun setItems(input : List<ContentItem>? = null) {
        if (input != null) {
            items = input
        }

        // The broadcast happens only when the count really changed.
        if (collectionInfo.itemCount != items.size) {
            collectionInfo.itemCount = items.size
            appGlobal.collectionUpdates.onNext(collectionInfo)
        }

        val output = pager?.injectAds(items) ?: items
        getListItems().postValue(output)
    }

    /**
     * Puts the screen in a loading state and shows the search results when they arrive.
     */
    fun search(term: String) {
        state.value = State.CONTENT_LOADING
        val weakSelf = WeakReference(this)
        contentRepository.search(term).continueWith ({ task ->
            weakSelf.get()?.let {
                // A failed search keeps the list, and handleResult ends the loading state.
                if (task.isFaulted) return@let it.handleResult(task)
                it.state.postValue(State.CONTENT)
                it.setItems(task.result)
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Searches cached items synchronously, showing the results only when refresh is true, and
     * returns them either way.
     */
    fun searchItems(term : String, refresh : Boolean) : List<ContentItem> {
        val results = contentRepository.searchCachedItems(term)
        if (refresh) {
            setItems(results)
        }
        return results
    }

    fun saveLastUpdated() {
        prefs.edit().putLong(getLastUpdatedKey(), System.currentTimeMillis()).apply()
    }

    /**
     * Owned collections key by owner and id, so user "u1" with id 5 gives
     * "LastUpdated|Collection|u1|5"; unowned ones key by id alone.
     */
    fun getLastUpdatedKey(): String {
        return if (collectionInfo.userId != null) {
            "LastUpdated|Collection|${collectionInfo.userId}|${collectionInfo.collectionId}"
        } else {
            "LastUpdated|Collection|${collectionInfo.collectionId}"
        }
    }

    fun loadProgramPage(page: Int): Task<*> {

        // Ids from -199 to -100 fetch articles, ids from -299 to -200 fetch videos, and any other
        // id fails the task at once.
        val type = when (collectionInfo.collectionId) {
            in -199..-100 -> "Article"
            in -299..-200 -> "Video"
            else -> {
                return Task.forError<Any>(Exception())
            }
        }
        // A blank name sends no program filter.
        val filter = if (collectionInfo.name.trim().isNotEmpty()) {
            mapOf("program" to collectionInfo.name.trim())
        } else {
            null
        }

        state.value = if (items.isEmpty()) State.EMPTY_LOADING else State.CONTENT_LOADING

        val weakSelf = WeakReference(this)
        return contentRepository.fetchProgramItems(type, filter, page, 30, collectionInfo, items).continueWith ({ task ->
            val self = weakSelf.get()
            if (self != null) {
                // A later page that returns exactly the items already held means nothing new came,
                // so paging stops.
                if (page > 0 && task.result != null && task.result.size == self.items.size && self.items.containsAll(task.result)) {
                    self.hasMoreItems = false
                }
                self.handleResult(task)
                if (task.isFaulted == false) self.saveLastUpdated()
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * The repository likes or unlikes a copy, whose info is then copied back into the item before
     * the list is reposted.
     */
    fun toggleLike(item: ContentItem) {
        val updatedItem = item.copy()
        if (item.isLiked == true) {
            contentRepository.unlikeItem(updatedItem)
        }
        else {
            contentRepository.likeItem(updatedItem)
        }
        item.updateInfoFrom(updatedItem)
        setItems() // update UI
    }

    fun updateItemInList(source: ContentItem) {
        var update = false
        for (item in items) {
            // Every item with a matching globalId is updated, and the list is reposted once after
            // the loop.
            if (item.globalId().contentEquals(source.globalId())) {
                item.updateInfoFrom(source)
                update = true
            }
        }
        if (update) {
            setItems()
        }
    }

    fun updateTitle () {
        // -100 and -200 are matched before their ranges; ids below -299 log no screen view.
        val title = when (collectionInfo.collectionId) {
            -100 -> "Home - Audios"
            -200 -> "Home - Videos"
            in -199..-100 -> "Programs - ${collectionInfo.name} [Audios]"
            in -299..-200 -> "Programs - ${collectionInfo.name} [Videos]"
            in -99..Int.MAX_VALUE -> "Playlists - ${collectionInfo.name}"
            else -> {
                return
            }
        }
        Analytics.logScreenView(title)
    }

    /**
     * Destroys the ad injector and stops receiving item updates.
     */
    override fun onCleared() {
        super.onCleared()
        pager?.destroy()
        subscription.dispose()
    }
}
