package vn.dalrarix.VOALearningEnglish.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RemoteControlClient
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import bolts.Continuation
import bolts.Task

import dagger.hilt.android.AndroidEntryPoint

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

import javax.inject.Inject

import app.di.AppSettings
import app.logging.AppLogger
import app.media.ContentItem
import app.analytics.Referrer
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.services.notification.AudioNotificationBuilder
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity
import app.images.WebResourceController

@AndroidEntryPoint
class AudioPlayerService : Hilt_AudioPlayerService(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    enum class PlaybackStatus {
        NONE, CONNECTING, PLAYING, PAUSED, SKIPPING_TO_PREVIOUS, SKIPPING_TO_NEXT
    }

    private val mBinder: Binder = LocalBinder()
    private var mediaButtonReceiver: ComponentName? = null

    private val playbackState = MutableLiveData(PlaybackStatus.NONE)

    private lateinit var audioNoisyReceiver: BroadcastReceiver
    private var noisyReceiverRegistered = false

    @Inject
    lateinit var audioManager: AudioManager

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var webResourceController: WebResourceController

    @Inject
    lateinit var audioNotificationBuilder: AudioNotificationBuilder

    @Inject
    lateinit var notificationManager: NotificationManager

    private var mediaSession: MediaSessionCompat? = null
    private var remoteControlClient: RemoteControlClient? = null

    private var currentArticle: Article? = null
    private var player: AudioPlayer? = null
    private var playlist: List<ContentItem?>? = null
    private var currentIndex = 0
    private var notification: Notification? = null

    fun getCurrentArticle(): Article? {
        return currentArticle
    }

    fun getPlayer(): AudioPlayer? {
        return player
    }

    fun getPlaybackState(): MutableLiveData<PlaybackStatus> {
        return playbackState
    }

    fun openArticleActivity() {
        val currentArticle = currentArticle
        if (currentArticle != null) {
            val referrer = Referrer("media_controls", null)
            val intent = Intent(this, HomeActivity::class.java)
            intent.action = "vn.dalrarix.intent.action.CONTENT"
            intent.putExtra("item", currentArticle)
            intent.putExtra("referrer", referrer)
            // NEW_TASK is required to start an activity from a Service context. SINGLE_TOP reuses
            // a HomeActivity already on top instead of stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    /**
     * Playlist, index and article are stored before the audio check, so an article without audio
     * still becomes current and next/previous can step past it. An empty audio field posts no
     * state and loads nothing.
     */
    fun playArticle(article: Article, allItems: List<ContentItem?>?, index: Int) {
        playlist = allItems
        currentIndex = index
        currentArticle = article
        if (TextUtils.isEmpty(article.audio)) return
        postPlaybackState(PlaybackStatus.CONNECTING)
        // The pending URL load holds the service only weakly, so it never keeps a destroyed
        // service alive. The result is delivered on the UI thread.
        val ref: WeakReference<AudioPlayerService> = WeakReference(this)
        article.loadAudio(appSettings.audioQuality, webResourceController)
            .continueWith(AudioUrlContinuation(ref, article), Task.UI_THREAD_EXECUTOR)
    }

    /**
     * The player and current article are cleared even if teardown throws. With currentArticle
     * null, an audio URL that arrives later is dropped by applyAudioUrl.
     */
    fun stopPlayback() {
        try {
            if (player != null) player!!.stop()
            if (player != null) player!!.release()
            audioManager.abandonAudioFocus(this)
            postPlaybackState(PlaybackStatus.NONE)
            releaseMediaSession()
            stopForeground(true)
        } catch (e: Exception) {
        }
        player = null
        currentArticle = null
    }

    fun togglePlayPause() {
        try {
            if (player != null && player!!.isPlaying) {
                if (player != null) player!!.pause()
                postPlaybackState(PlaybackStatus.PAUSED)
            } else {
                if (player != null) player!!.start()
                postPlaybackState(PlaybackStatus.PLAYING)
            }
            refreshNotification()
        } catch (ignore: Exception) {
        }
    }

    fun pause() {
        try {
            if (player != null) player!!.pause()
            refreshNotification()
            postPlaybackState(PlaybackStatus.PAUSED)
        } catch (ignore: Exception) {
        }
    }

    fun play() {
        try {
            if (player != null) player!!.start()
            refreshNotification()
            postPlaybackState(PlaybackStatus.PLAYING)
        } catch (ignore: Exception) {
        }
    }

    fun skipToNext() {
        // When playbackState has active observers, the skip is only posted as a state for them to
        // act on, and the track does not change here.
        if (playbackState.hasActiveObservers()) {
            playbackState.postValue(PlaybackStatus.SKIPPING_TO_NEXT)
            return
        }
        val nextIndex = nextIndex ?: return
        val explicitPlaylist = playlist
        if (explicitPlaylist != null) {
            val relatedItem = explicitPlaylist.getOrNull(nextIndex)
            if (relatedItem is Article) {
                // The old player, session and foreground notification are torn down first.
                // playArticle then sets currentArticle again.
                stopPlayback()
                playArticle(relatedItem.copy(), explicitPlaylist, nextIndex)
            }
        }
    }

    fun skipToPrevious() {
        if (playbackState.hasActiveObservers()) {
            playbackState.postValue(PlaybackStatus.SKIPPING_TO_PREVIOUS)
            return
        }
        val previousIndex = previousIndex ?: return
        val explicitPlaylist = playlist
        if (explicitPlaylist != null) {
            val relatedItem = explicitPlaylist.getOrNull(previousIndex)
            if (relatedItem is Article) {
                stopPlayback()
                playArticle(relatedItem.copy(), explicitPlaylist, previousIndex)
            }
        }
    }

    /**
     * Without a current article no session is made. If the constructor throws, mediaSession stays
     * as it was and the notification is built with it.
     */
    private fun setupMediaSession() {
        val localArticle = currentArticle ?: return
        mediaButtonReceiver = ComponentName(this, AudioButtonReceiver::class.java)
        try {
            mediaSession = MediaSessionCompat(
                this,
                "VOALearningEnglish",
                (mediaButtonReceiver)!!,
                null
            )
        } catch (ignore: Exception) {
            return
        }
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
            .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f)
            .build()
        val session = mediaSession
        if (session != null) {
            session.setMetadata(localArticle.mediaMetadata())
            session.setPlaybackState(playbackState)
            session.isActive = true
        }
        // Before Lollipop the session is also bridged to a RemoteControlClient that exposes only
        // play/pause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            remoteControlClient = mediaSession?.remoteControlClient as RemoteControlClient?
            if (remoteControlClient != null) {
                val remoteControlClient = remoteControlClient!!
                val controlFlags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                remoteControlClient.setTransportControlFlags(controlFlags)
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING)
                audioManager.registerRemoteControlClient(remoteControlClient)
            }
        }
    }

    /**
     * This is the first later item that is an Article with non-empty audio. Example: currentIndex
     * 2, item 3 is not an Article, item 4 has audio, so the result is 4. It is null when none
     * qualifies, and then skipping forward does nothing.
     */
    private val nextIndex: Int?
        get() {
            val playlist = playlist
            if (playlist != null) {
                val listSize = playlist.size
                for (i in currentIndex + 1 until listSize) {
                    val item = playlist[i]
                    if (item is Article && !TextUtils.isEmpty(item.audio)) {
                        return i
                    }
                }
            }
            return null
        }

    private val previousIndex: Int?
        get() {
            // At index 0 there is nothing earlier, so the result is null.
            if (currentIndex <= 0) return null
            val playlist = playlist
            if (playlist != null) {
                for (i in currentIndex - 1 downTo 0) {
                    val item = playlist[i]
                    if (item is Article && !TextUtils.isEmpty(item.audio)) {
                        return i
                    }
                }
            }
            return null
        }

    /**
     * This is an in-process binder: clients get the service object itself and call it directly.
     */
    inner class LocalBinder : Binder() {
        val service: AudioPlayerService
            get() = this@AudioPlayerService
    }

    private class AudioUrlContinuation(
        private val reference: WeakReference<AudioPlayerService>,
        private val article: Article
    ) :
        Continuation<String?, Void?> {
        override fun then(task: Task<String?>): Void? {
            val self = reference.get()
            if (self != null) {
                self.applyAudioUrl(article, task.getResult())
            }
            return null
        }
    }

    /**
     * A positive delay posts the status later, so the current state stays visible until then; a
     * state posted meanwhile (a pause or a stop) wins. Zero or a negative value posts it
     * immediately.
     */
    private fun postPlaybackState(status: PlaybackStatus, delay: Long) {
        if (delay > 0) {
            val current = playbackState.value
            Task.delay(delay).continueWith(object : Continuation<Void, Void> {
                override fun then(task: Task<Void>): Void? {
                    if (playbackState.value == current) playbackState.postValue(status)
                    return null
                }
            })
        } else {
            playbackState.postValue(status)
        }
    }

    private fun postPlaybackState(status: PlaybackStatus) {
        postPlaybackState(status, 0)
    }

    private fun applyAudioUrl(article: Article, audioUrl: String?) {
        // This drops URLs for an article that is no longer current, for example when the user
        // skipped or stopped before the load finished.
        if (currentArticle == null || currentArticle!!.articleId != article.articleId) {
            return
        }
        if (audioUrl == null) {
            postPlaybackState(PlaybackStatus.NONE)
            return
        }

        preparePlayer(audioUrl)
    }

    override fun onCreate() {
        AppLogger.d("Calling onCreate...")
        super.onCreate()
        // The receiver is only created here. It is registered after playback starts, and only if
        // the setting allows it.
        audioNoisyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    if (player != null && player!!.isPlaying) {
                        pause()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        AppLogger.d("Calling onDestroy...")
        stopPlayback()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        AppLogger.d("Calling onBind...")
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.d("Calling onStartCommand...")
        super.onStartCommand(intent, flags, startId)
        // START_STICKY lets the system recreate the service after killing it, with a null intent.
        return START_STICKY
    }

    /**
     * The previous player is torn down before a new one replaces it. On IOException NONE is posted
     * and the new player is still stored as player.
     */
    private fun preparePlayer(audioUrl: String) {
        try {
            if (player != null) player!!.stop()
            if (player != null) player!!.release()
        } catch (ignore: Exception) {
        }
        var newPlayer = AudioPlayer(this)
        newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        newPlayer.setOnPreparedListener(this)
        newPlayer.setOnCompletionListener(this)
        try {
            newPlayer.setDataSource(audioUrl)
            newPlayer.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
            postPlaybackState(PlaybackStatus.NONE)
        }
        player = newPlayer
    }

    /**
     * Called when the player is ready to play media.
     *
     * @param mediaPlayer the player that is ready for playback
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        val speed = appSettings.playbackSpeed
        if (speed != 1f) {
            try {
                if (player != null) player!!.playbackParams = player!!.playbackParams.setSpeed(speed)
            } catch (ignore: Exception) {
            }
        }

        // The session is set up before the foreground notification, because the notification
        // builder reads mediaSession.
        if (player != null) player!!.start()
        if (player != null) player!!.setWakeMode(
            applicationContext,
            PowerManager.PARTIAL_WAKE_LOCK
        )
        audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // Observers keep seeing CONNECTING for 300 ms after preparation before PLAYING is posted.
        postPlaybackState(PlaybackStatus.PLAYING, 300)
        setupMediaSession()
        updateForegroundNotification()
        registerNoisyReceiver()
    }

    /**
     * Called when the player has reached the end of the file.
     *
     * @param mediaPlayer the player that reached the end of the file
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        // With a playlist, the next playable item starts 2 s after the end, on the UI thread. If
        // none remains, skipToNext does nothing.
        if (playlist != null) {
            if (player != null && !player!!.isPrepared) {
                if (player != null) player!!.pause()
            }
            refreshNotification()
            Task.delay(2000).continueWith(object : Continuation<Void, Void> {
                override fun then(task: Task<Void>): Void? {
                    skipToNext()
                    return null
                }
            }, Task.UI_THREAD_EXECUTOR)
        } else {
            refreshNotification()
            // Without a playlist, after 0.5 s on the UI thread the state becomes PAUSED. With
            // replay enabled, play() follows 1.5 s later, 2 s after the end in total.
            Task.delay(500).continueWith(object : Continuation<Void, Void> {
                override fun then(task: Task<Void>): Void? {
                    if (player != null) player!!.seekTo(0)
                    postPlaybackState(PlaybackStatus.PAUSED)
                    if (appSettings.isAutoRepeat) {
                        Task.delay(1500).continueWith(object : Continuation<Void, Void> {
                            override fun then(task: Task<Void>): Void? {
                                play()
                                return null
                            }
                        }, Task.UI_THREAD_EXECUTOR)
                    }
                    return null
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // A duckable loss sets the volume to 0.2, a transient or permanent loss pauses, and a gain
        // sets it to 1 again. A gain does not restart playback that was paused.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (player != null && player!!.isPlaying) {
                player?.setVolume(0.2f, 0.2f)
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
            || focusChange == AudioManager.AUDIOFOCUS_LOSS
        ) {
            if (player != null && player!!.isPlaying) {
                pause()
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) player!!.setVolume(1f, 1f)
        }
    }

    fun refreshNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (remoteControlClient != null) {
                if (player != null && player!!.isPlaying) {
                    remoteControlClient!!.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING)
                } else {
                    remoteControlClient!!.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED)
                }
            }
        }
        // This only updates a notification that already exists. notification stays null until
        // updateForegroundNotification has succeeded, so before that only the RemoteControlClient
        // state changes.
        if (notification == null) return
        val localArticle = currentArticle ?: return
        val localPlayer = player ?: return
        val isPlaying = localPlayer.isPlaying
        createNotificationChannel()
        // The notification is built off the main thread. ID 1 matches startForeground, so this
        // replaces the foreground notification.
        Task.callInBackground<Notification?>(object : Callable<Notification?> {
            override fun call(): Notification {
                return audioNotificationBuilder.build(
                    localArticle,
                    isPlaying,
                    previousIndex != null,
                    nextIndex != null,
                    mediaSession
                )
            }

        }).onSuccess(object : Continuation<Notification?, Void?> {
            override fun then(task: Task<Notification?>): Void? {
                notification = task.getResult()
                try {
                    notificationManager.notify(1, notification)
                } catch (ignore: Exception) {
                }
                return null
            }
        })
    }

    private fun updateForegroundNotification() {
        val manufacturerName = Build.MANUFACTURER

        // On this manufacturer at exactly API 21, startForeground is never called from here.
        // notification therefore stays null and refreshNotification returns early.
        if (manufacturerName != null && manufacturerName.equals(
                "HUAWEI",
                ignoreCase = true
            ) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
        ) {
            return
        }
        val localArticle = currentArticle ?: return
        val localPlayer = player ?: return
        val isPlaying = localPlayer.isPlaying
        createNotificationChannel()
        Task.callInBackground<Notification?>(object : Callable<Notification?> {
            override fun call(): Notification {
                return audioNotificationBuilder.build(
                    localArticle,
                    isPlaying,
                    previousIndex != null,
                    nextIndex != null,
                    mediaSession
                )
            }

        })
            .onSuccess(object : Continuation<Notification?, Void?> {
                override fun then(task: Task<Notification?>): Void? {
                    notification = task.getResult()
                    startForeground(1, notification)
                    return null
                }
            })
    }

    private fun registerNoisyReceiver() {
        //noisy receiver is already registered, exit immediately
        if (noisyReceiverRegistered) return
        // When the setting is off, the receiver is not registered and the flag stays false.
        if (appSettings.isNoisyReceiverEnabled) {
            applicationContext
                .registerReceiver(
                    audioNoisyReceiver,
                    IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                )
            noisyReceiverRegistered = true
        }
    }

    private fun unregisterNoisyReceiver() {
        //Handle the case where the BroadcastReceiver is not registered
        if (!noisyReceiverRegistered) return
        applicationContext.unregisterReceiver(audioNoisyReceiver)
        noisyReceiverRegistered = false
    }

    private fun releaseMediaSession() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver)
            val client = remoteControlClient
            if (client != null) {
                audioManager.unregisterRemoteControlClient(client)
            }
        } else {
            if (mediaSession != null) mediaSession?.release()
            mediaSession = null
        }
        unregisterNoisyReceiver()
    }

    private fun createNotificationChannel() {
        // Channels exist only from Android O. The channel is created once and later calls find it
        // and return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val name: CharSequence = "Now Playing"
        val channel = notificationManager.getNotificationChannel(
            "vn.dalrarix.VOALearningEnglish.NOW_PLAYING"
        )
        if (channel != null) return
        val notificationChannel = NotificationChannel(
            "vn.dalrarix.VOALearningEnglish.NOW_PLAYING",
            name,
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(notificationChannel)
    }
}
