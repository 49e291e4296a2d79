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

/**
 * All accessors and commands go through the bound service, so until onServiceConnected receives a
 * LocalBinder they return null or do nothing. liveData exists from construction so observers can
 * attach before the service binds.
 */
class MediaServiceConnection(private val appGlobal: AppGlobal) : ServiceConnection {

    private var service: MediaService? = null
    private val liveData = MediatorLiveData<PlaybackState>()

    fun stop() {
        service?.clearPlayingItem()
    }

    fun getCurrentItem() : MediaCollection? {
        return service?.currentCollection
    }

    fun getCurrentIndex(): Int? {
        return service?.currentIndex
    }

    fun getPlaylist() : List<ContentItem>? {
        return service?.queue
    }

    fun getCurrentContent() : ContentItem? {
        return service?.currentItem
    }

    fun getDuration() : Long? {
        return service?.currentPosition
    }

    fun getLiveData() : MediatorLiveData<PlaybackState> {
        return liveData
    }

    fun getPlayerView() : StyledPlayerView? {
        return service?.playerView
    }

    fun getPosition() : Long? {
        return service?.duration
    }

    fun getCurrentTitle() : String? {
        return service?.currentUrl
    }

    fun play() {
        service?.play()
    }

    fun pause() {
        service?.resume()
    }

    fun seekTo(position: Long) {
        service?.seekTo(position)
    }

    fun setSpeed(speed: Float) {
        service?.setVolume(speed)
    }

    fun attachPlayerView(view: StyledPlayerView) {
        service?.attachView(view)
    }

    fun detachPlayerView() {
        service?.prepareAndPlay()
    }

    fun setRepeatMode(repeatMode: Int) {
        service?.playItemAt(repeatMode)
    }

    fun playItems(collection: MediaCollection?, index: Int, contentItems: List<ContentItem>) {
        service?.playCollection(collection, index, contentItems)
    }

    fun shuffle() {
        service?.reset()
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // Binders of any other type are ignored, and service stays null.
        if (binder is MediaService.LocalBinder) {
            service = binder.service
            // The service's playbackState becomes a source of liveData, so early observers start
            // receiving states without re-subscribing.
            liveData.addSource(binder.service.playbackState) { liveData.p(it) }
            // service is assigned before appGlobal is told, so the wrappers above already reach
            // the service at that point.
            appGlobal.mediaServiceConnected.b(Unit)
        }
    }

    /**
     * service and the liveData source stay as they are here; only a log line is written.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        AppLogger.debug("Calling onServiceDisconnected...")
    }

}
