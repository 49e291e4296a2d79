/*
 * Declares the screen moves the app's screens ask for, each taking the Activity that starts it.
 * Implementers supply only the abstract methods. The three default methods forward older names to
 * them, so either name reaches the same code.
 */
package app.di

import android.app.Activity
import android.widget.ProgressBar
import app.links.MediaCollection
import app.media.ContentItem
import app.media.ItemRef
import app.analytics.Referrer

/**
 * Opens the app's screens (DefaultAppNavigator).
 */
interface AppNavigator {
    fun openContent(item: ContentItem, collectionInfo: MediaCollection?, referrer: Referrer?, fromActivity: Activity)
    fun openCollection(collectionInfo: MediaCollection, fromActivity: Activity)
    /**
     * In DefaultAppNavigator, the optional bar is shown only while a collection missing from the
     * repository loads, and is hidden when that load ends.
     */
    fun openCollectionById(objectId: String, fromActivity: Activity, bar: ProgressBar?)
    fun openItemRef(itemRef: ItemRef, referrer: Referrer, fromActivity: Activity, bar: ProgressBar?)
    fun openUrl(url: String, fromActivity: Activity)
    fun openSettings(action: String?, fromActivity: Activity)
    fun openSearch(fromActivity: Activity)
    fun openMiniPlayer(fromActivity: Activity)
    fun showImage(src: String, caption: String, fromActivity: Activity)
    fun showImages(imageSrcs: List<String>, captions: List<String>, fromActivity: Activity)
    fun requestDownload(contentItem: ContentItem, fromActivity: Activity)

    // The names Home calls for the same screens.
    fun openMenu(action: String?, fromActivity: Activity) = openSettings(action, fromActivity)
    fun openPlaylist(objectId: String, fromActivity: Activity, bar: ProgressBar?) =
        openCollectionById(objectId, fromActivity, bar)
    fun openPlayer(fromActivity: Activity) = openMiniPlayer(fromActivity)
}
