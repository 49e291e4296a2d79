package vn.dalrarix.VOALearningEnglish.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.MediatorLiveData
import app.logging.AppLogger
import app.media.ContentItem
import vn.dalrarix.VOALearningEnglish.data.models.Article

/**
 * The ServiceConnection to AudioPlayerService that the older viewer and the audio buttons talk to;
 * it binds the service when it is made. Until onServiceConnected receives a LocalBinder the
 * accessors return null and the commands do nothing. playbackState exists from construction so
 * observers can attach before the service binds.
 */
class AudioPlayerServiceConnection(context: Context) : ServiceConnection {

    /** The service while it is bound, null before (the older screens' MainApplication.getAudioPlayerService()). */
    var service: AudioPlayerService? = null
        private set
    val playbackState = MediatorLiveData<AudioPlayerService.PlaybackStatus>()

    init {
        context.bindService(Intent(context, AudioPlayerService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    val currentArticle: Article?
        get() = service?.getCurrentArticle()

    val player: AudioPlayer?
        get() = service?.getPlayer()

    fun playArticle(article: Article, playlist: List<ContentItem?>?, index: Int) {
        service?.playArticle(article, playlist, index)
    }

    fun pause() {
        service?.pause()
    }

    fun resume() {
        service?.play()
    }

    fun togglePlayPause() {
        service?.togglePlayPause()
    }

    fun playPrevious() {
        service?.skipToPrevious()
    }

    fun playNext() {
        service?.skipToNext()
    }

    /** Opens the playing article's screen (the notification's content tap). */
    fun playContent() {
        service?.openArticleActivity()
    }

    /** Stops playback (the notification's close action). */
    fun cancel() {
        service?.stopPlayback()
    }

    /** Stops playback when the viewer leaves the article. */
    fun disconnect() {
        service?.stopPlayback()
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // Binders of any other type are ignored, and service stays null.
        if (binder is AudioPlayerService.LocalBinder) {
            service = binder.service
            playbackState.addSource(binder.service.getPlaybackState()) { playbackState.value = it }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        AppLogger.debug("Calling onServiceDisconnected...")
        service?.let { playbackState.removeSource(it.getPlaybackState()) }
        service = null
    }
}
