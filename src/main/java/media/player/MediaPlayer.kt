/*
 * Wraps one ExoPlayer and turns its callbacks into a simpler PlaybackState, which is passed to a
 * single PlayerStateListener. The view, media session connector and notification manager are
 * attached through setters that first detach the previous one. A caller loads a URL, which
 * prepares the player, and then drives play, pause, seek and speed. reset clears the media so the
 * player can be reused, while release tears it down and must come last.
 */
package media.player

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.StyledPlayerView
import okhttp3.OkHttpClient

class MediaPlayer(context: Context) : Player.Listener {
    /**
     * The seek-forward step is 10000 ms, i.e. 10 seconds.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context).setSeekForwardIncrementMs(10000L).build()
    var playerView: StyledPlayerView? = null
        set(value) {
            // Detaching the old view before attaching the new one keeps the player bound to at
            // most one view; the two setters below follow the same pattern.
            field?.player = null
            value?.player = player
            field = value
        }

    val position: Long
        get() = player.currentPosition

    val duration: Long
        get() = player.duration

    var mediaSessionConnector: MediaSessionConnector? = null
        set(value) {
            field?.setPlayer(null)
            value?.setPlayer(player)
            field = value
        }

    var notificationManager: PlayerNotificationManager? = null
        set(value) {
            field?.setPlayer(null)
            value?.setPlayer(player)
            field = value
        }

    var stateListener: PlayerStateListener? = null
    /**
     * The last state set through setState; onIsPlayingChanged compares against it, so PLAYING or
     * PAUSING is not reported twice in a row.
     */
    private var playbackState: PlaybackState = PlaybackState.NONE

    init {
        with(player) {
            // Playback pauses at the end of each media item instead of moving on.
            setPauseAtEndOfMediaItems(true)
            val attributes = AudioAttributes.Builder().apply {
                setUsage(C.USAGE_MEDIA)
                setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            }.build()
            // Passing true makes ExoPlayer handle audio focus itself.
            setAudioAttributes(attributes, true)
            addListener(this@MediaPlayer)
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    fun load(url: String, httpClient: OkHttpClient?) {
        val mediaItem = MediaItem.fromUri(url)
        // absolute file paths are played without the HTTP client
        if (url.startsWith("/") || httpClient == null) {
            player.setMediaItem(mediaItem)
        } else {
            // ExoPlayer 2's OkHttp extension is not served: its own HTTP source reads the URL
            val sourceFactory = DefaultMediaSourceFactory(DefaultHttpDataSource.Factory())
            player.setMediaSource(sourceFactory.createMediaSource(mediaItem))
        }
        // prepare starts loading; the resulting BUFFERING and READY states come back through
        // onPlaybackStateChanged.
        player.prepare()
    }

    fun setState(state: PlaybackState) {
        playbackState = state
        stateListener?.onStateChanged(state)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Only transitions are reported. A state of READY with isPlaying true becomes PLAYING,
        // while stopping playback moves to PAUSING only from PLAYING, so FAILED or COMPLETING are
        // not overwritten.
        if (isPlaying && playbackState != PlaybackState.PLAYING) {
            setState(PlaybackState.PLAYING)
        } else if (!isPlaying && playbackState == PlaybackState.PLAYING) {
            setState(PlaybackState.PAUSING)
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> setState(PlaybackState.NONE)
            Player.STATE_BUFFERING -> setState(PlaybackState.PREPARING)
            Player.STATE_READY -> {
                // Listeners get two calls here: READY, then PLAYING or PAUSING depending on
                // playWhenReady.
                setState(PlaybackState.READY)
                setState(if (player.playWhenReady) PlaybackState.PLAYING else PlaybackState.PAUSING)
            }
            Player.STATE_ENDED -> setState(PlaybackState.COMPLETING)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        setState(PlaybackState.FAILED)
        println(error)
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    fun pause() {
        player.pause()
        // The listener is told directly, without setState, so playbackState changes only when
        // onIsPlayingChanged fires.
        stateListener?.onStateChanged(PlaybackState.PAUSING)
    }

    fun setAudioNoisyHandling(behavior: Boolean) {
        player.setHandleAudioBecomingNoisy(behavior)
    }

    fun reset() {
        // Unlike release, reset keeps the notification manager, the session connector and the
        // listener attached.
        playerView?.player = null
        playerView = null
        player.stop()
        player.clearMediaItems()
    }

    fun release() {
        playerView?.player = null
        playerView = null
        notificationManager = null
        mediaSessionConnector = null
        // The listener is removed before release so that no callbacks reach this object during
        // teardown.
        player.removeListener(this)
        player.release()
        stateListener = null
    }

    val isPlaying: Boolean
        get() = player.isPlaying

    fun setSpeed(speed: Float) {
        // PlaybackParameters(speed) leaves pitch at 1; for example, 1.5f plays 50% faster.
        player.playbackParameters = PlaybackParameters(speed)
    }

    interface PlayerStateListener {
        fun onStateChanged(state: PlaybackState)
    }
}
