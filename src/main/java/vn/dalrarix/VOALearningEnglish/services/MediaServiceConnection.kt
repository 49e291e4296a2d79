/*
 * Binds to a local MediaService and passes playback commands and queries through to it. Every
 * member uses a safe call on the stored service, so before onServiceConnected runs, or when the
 * binder is not a MediaService.LocalBinder, commands do nothing and queries return null. Once
 * connected, liveData mirrors the service's playbackState. A signal on
 * appGlobal.mediaServiceConnected then tells listeners that the getters return live values.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.MediatorLiveData
import app.di.AppGlobal
import app.links.MediaCollection
import app.logging.AppLogger
import app.media.ContentItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import media.player.PlaybackState

class MediaServiceConnection(private val appGlobal: AppGlobal) : ServiceConnection {

    /**
     * Stays null until a LocalBinder arrives, and no shown code sets it back to null.
     */
    private var service: MediaService? = null
    /**
     * Holds no value until onServiceConnected adds the service's playbackState as a source, so
     * earlier observers see nothing.
     */
    val liveData = MediatorLiveData<PlaybackState>()

    fun stop() {
        service?.clearPlayingItem()
    }

    val currentCollection : MediaCollection?
        get() = service?.currentCollection

    val currentIndex: Int?
        get() = service?.currentIndex

    val playlist : List<ContentItem>?
        get() = service?.queue

    val currentContent : ContentItem?
        get() = service?.currentItem

    val duration : Long?
        get() = service?.duration

    val playerView : StyledPlayerView?
        get() = service?.playerView

    val position : Long?
        get() = service?.currentPosition

    fun currentUrl() : String? {
        return service?.currentUrl
    }

    fun play() {
        service?.resume()
    }

    fun pause() {
        service?.pause()
    }

    fun seekTo(position: Long) {
        service?.seekTo(position)
    }

    fun setSpeed(speed: Float) {
        service?.setSpeed(speed)
    }

    fun attachPlayerView(view: StyledPlayerView) {
        service?.attachView(view)
    }

    fun detachPlayerView() {
        // Only detaches when a view is attached, by handing null to attachView.
        if (service?.playerView != null) service?.attachView(null)
    }

    fun playItemAt(index: Int) {
        service?.playItemAt(index)
    }

    fun play(collection: MediaCollection?, index: Int, contentItems: List<ContentItem>) {
        service?.playCollection(collection, index, contentItems)
    }

    fun reset() {
        service?.reset()
    }

    // The forms the viewer calls.
    fun playbackState() = liveData

    fun currentItem() = currentContent

    fun collectionInfo() = currentCollection

    fun currentPosition() = position

    fun duration() = duration

    /**
     * Resolves to the no-argument play(), so it resumes the current item rather than starting a
     * collection.
     */
    fun resume() = play()

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        if (binder is MediaService.LocalBinder) {
            service = binder.service
            // Each value the service publishes is copied into liveData, so observers never hold
            // the service's own LiveData.
            liveData.addSource(binder.service.playbackState) { liveData.value = it }
            // Fired after the service and its source are set, so a subscriber can read the getters
            // at once.
            appGlobal.mediaServiceConnected.onNext(Unit)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only logs: service and the liveData source are kept, so later calls still reach the old
        // service object.
        AppLogger.debug("Calling onServiceDisconnected...")
    }

}
