/*
 * Turns UI navigation requests into activity launches and runs the download flow for content
 * items. The calling Activity is passed to each method and never stored. A lookup first tries the
 * repository cache; otherwise it loads in the background and resumes on the UI thread through weak
 * references. requestDownload screens each request before startDownload marks the item in
 * AppGlobal, downloads it in the background and publishes the outcome on the AppGlobal subjects.
 */
package app.di

import ads.RewardedAdController
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.collection.CollectionService
import app.images.WebResourceController
import app.links.MediaCollection
import app.media.ContentItem
import app.media.ItemRef
import app.util.AndroidUtils
import app.util.NetworkUtils
import bolts.Task
import app.analytics.Referrer
import javax.inject.Inject
import media.player.PlaybackState
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection
import vn.dalrarix.VOALearningEnglish.ui.CollectionActivity
import vn.dalrarix.VOALearningEnglish.ui.search.SearchActivity
import vn.dalrarix.VOALearningEnglish.ui.settings.SettingsActivity
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerActivity
import vn.dalrarix.sdk.ui.activities.INNLWebViewActivity
import java.lang.ref.WeakReference

/**
 * Navigation helper. The current Activity is passed in at call time.
 */
class DefaultAppNavigator @Inject constructor(
    val appGlobal: AppGlobal,
    val contentRepository: CollectionService,
    val webResourceController: WebResourceController,
    val mediaServiceConnection: MediaServiceConnection,
    val rewardedAds: RewardedAdController?,
) : AppNavigator {

    /**
     * The viewer activity must read these same keys: "item", "collectionInfo" and "referrer". A
     * null collection or referrer is still put as an extra.
     */
    override fun openContent(
        item: ContentItem,
        collectionInfo: MediaCollection?,
        referrer: Referrer?,
        fromActivity: Activity,
    ) {
        fromActivity.startActivity(
            Intent(fromActivity, ContentsViewerActivity::class.java).apply {
                putExtra("item", item)
                putExtra("collectionInfo", collectionInfo)
                putExtra("referrer", referrer)
            }
        )
    }

    override fun openCollection(collectionInfo: MediaCollection, fromActivity: Activity) {
        fromActivity.startActivity(
            Intent(fromActivity, CollectionActivity::class.java).apply {
                putExtra("collectionInfo", collectionInfo)
            }
        )
    }

    override fun openCollectionById(objectId: String, fromActivity: Activity, bar: ProgressBar?) {
        // Open directly if the collection is already available
        val cached = contentRepository.findCollection(objectId)
        // Only a MediaCollection result opens at once. Any other value, including null, falls
        // through to a background load.
        if (cached is MediaCollection) {
            openCollection(cached, fromActivity)
            return
        }
        // Otherwise load it in the background
        bar?.visibility = View.VISIBLE
        // Weak references let a pending load finish without keeping the activity or the progress
        // bar alive. If either is gone by then, that step is skipped.
        val weakRef = WeakReference(fromActivity)
        val barRef = WeakReference(bar)
        contentRepository.loadCollection(objectId).continueWith({ task ->
            barRef.get()?.visibility = View.GONE
            // The bar is already hidden at this point, so it never stays visible. A fault, a
            // non-collection result or a finished activity ends the load silently, with no
            // message.
            if (task.isFaulted) return@continueWith
            val collection = task.result as? MediaCollection ?: return@continueWith
            val activity = weakRef.get() ?: return@continueWith
            openCollection(collection, activity)
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Works like openCollectionById but for a single item. The referrer is forwarded and no
     * collection info is attached, whether the item comes from the cache or from loadItem.
     */
    override fun openItemRef(
        itemRef: ItemRef,
        referrer: Referrer,
        fromActivity: Activity,
        bar: ProgressBar?,
    ) {
        // Open directly if the item is already available
        val cached = contentRepository.findItem(itemRef)
        if (cached != null) {
            openContent(cached, collectionInfo = null, referrer = referrer, fromActivity = fromActivity)
            return
        }

        bar?.visibility = View.VISIBLE
        val weakRef = WeakReference(fromActivity)
        val barRef = WeakReference(bar)
        contentRepository.loadItem(itemRef).continueWith({ task ->
            barRef.get()?.visibility = View.GONE
            if (task.isFaulted) return@continueWith
            val activity = weakRef.get() ?: return@continueWith
            val item = task.result ?: return@continueWith
            openContent(item, collectionInfo = null, referrer = referrer, fromActivity = activity)
        }, Task.UI_THREAD_EXECUTOR)
    }

    override fun openUrl(url: String, fromActivity: Activity) {
        // When the device supports Custom Tabs, a tab tinted with the primary color is used.
        // Otherwise the in-app web view opens with mode "popup".
        if (AndroidUtils.isCustomTabsSupported(fromActivity)) {
            AndroidUtils.openCustomTab(
                fromActivity,
                url,
                ContextCompat.getColor(fromActivity, R.color.colorPrimary),
            )
        } else {
            fromActivity.startActivity(
                Intent(fromActivity, INNLWebViewActivity::class.java).apply {
                    putExtra("url", url)
                    putExtra("mode", "popup")
                }
            )
        }
    }

    override fun openSettings(action: String?, fromActivity: Activity) {
        // Playing audio is paused before leaving. A null action leaves the intent's action unset,
        // and requestDownload passes "buy".
        pauseMiniPlayer()
        val intent = Intent(fromActivity, SettingsActivity::class.java)
        if (action != null) intent.action = action
        fromActivity.startActivity(intent)
    }

    override fun openSearch(fromActivity: Activity) {
        pauseMiniPlayer()
        fromActivity.startActivity(Intent(fromActivity, SearchActivity::class.java))
    }

    override fun openMiniPlayer(fromActivity: Activity) {
        // Nothing happens when the media service has no current content.
        val item = mediaServiceConnection.currentContent ?: return
        openContent(item, mediaServiceConnection.currentCollection, Referrer("mini_player", null), fromActivity)
    }

    override fun showImage(src: String, caption: String, fromActivity: Activity) {
        webResourceController.showImage(src, caption, fromActivity)
    }

    override fun showImages(imageSrcs: List<String>, captions: List<String>, fromActivity: Activity) {
        webResourceController.showImages(imageSrcs, captions, fromActivity)
    }

    /**
     * The checks run in order, and the first one that applies ends the call. An item already
     * downloading is ignored. An offline item asks for confirmation and, if confirmed, goes
     * straight to startDownload. A non-premium user gets the upgrade dialog. With no network, a
     * dialog is shown. Only a premium user with a connection reaches the final startDownload.
     */
    override fun requestDownload(contentItem: ContentItem, fromActivity: Activity) {
        // Already downloading — ignore
        if (contentItem.isDownloading == true) return

        // Already offline — ask to re-download
        if (contentItem.isOffline == true) {
            AlertDialog.Builder(fromActivity)
                .setTitle(contentItem.title)
                .setMessage("This item is already available offline. Do you want to redownload it?")
                .setNeutralButton("Cancel", null)
                .setPositiveButton("Yes, sure!") { _, _ ->
                    startDownload(contentItem)
                }.show()
            return
        }

        // Not premium: offer to buy or to watch a rewarded ad
        if (!AppLaunchGate.isPremium(fromActivity)) {
            // hasAd is read once, when the dialog opens, and a null controller counts as no ad. If
            // hasAd is false, the positive button does nothing.
            val hasAd = rewardedAds?.isAdLoaded() ?: false
            AppLaunchGate.showUpgradeDialog(fromActivity, hasAd) { _, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> openSettings("buy", fromActivity)
                    DialogInterface.BUTTON_POSITIVE -> if (hasAd) showRewardedAd(contentItem, fromActivity)
                }
            }
            return
        }

        // Check network
        if (!NetworkUtils.isNetworkConnected(fromActivity)) {
            AppLaunchGate.showNoNetworkDialog(fromActivity)
            return
        }

        startDownload(contentItem)
    }

    /**
     * Two separate copies are emitted. The first is flagged as downloading right away, and the
     * second is updated when the download ends. The download itself runs on the original item.
     */
    fun startDownload(contentItem: ContentItem) {
        appGlobal.markDownloading(contentItem)

        // Announce a copy marked as downloading
        val downloadingItem = contentItem.copy()
        downloadingItem.isDownloading = true
        appGlobal.downloadSubject.onNext(downloadingItem)

        // Fresh copy that carries the download result
        val resultItem = contentItem.copy()
        Task.callInBackground {
            contentItem.download(webResourceController)
        }.continueWith { task ->
            appGlobal.unmarkDownloading(resultItem)
            resultItem.isDownloading = false

            // Success needs a result of exactly true. A fault, false or null all count as failure,
            // and the item goes to errorSubject with isOffline unchanged.
            if (task.isFaulted || task.result != true) {
                appGlobal.errorSubject.onNext(resultItem)
            } else {
                resultItem.isOffline = true
                contentRepository.addToCollection(resultItem, MediaCollection.OFFLINE)
                appGlobal.progressSubject.onNext(resultItem)
            }

            // On both paths, downloadSubject receives the final item last, after errorSubject or
            // progressSubject.
            appGlobal.downloadSubject.onNext(resultItem)
        }
    }

    fun showRewardedAd(contentItem: ContentItem, activity: Activity) {
        // With no rewarded controller, nothing happens and no message is shown. The download
        // starts only when the ad reports completion.
        rewardedAds?.showAd(activity) { completed ->
            if (completed) {
                startDownload(contentItem)
            } else {
                Toast.makeText(
                    activity,
                    "You need to finish the sponsor ad to download the content. Please try again later.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    fun pauseMiniPlayer() {
        // The player is paused only when a live state exists and reports playing.
        val state = mediaServiceConnection.liveData.value
        if (state != null && state.isPlaying()) {
            mediaServiceConnection.pause()
        }
    }
}
