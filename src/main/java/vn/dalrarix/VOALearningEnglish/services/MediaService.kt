/*
 * Bound and started Android service that owns the media player, a media session and the playback
 * notification for a queue of content items. Callers set the queue through playCollection or
 * playItemAt, and prepareAndPlay then resets the player, saves the current item to shared
 * preferences and resolves an audio or stream URL asynchronously. When the URL arrives,
 * onStreamResolved loads it only if that item is still current. Player states come back through
 * onStateChanged into a LiveData, which also decides repeat and auto-advance on completion. The
 * player and notification manager are created lazily and depend on the media session built in
 * onCreate, which first restores the last saved item from preferences.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media.session.MediaButtonReceiver

import app.collection.CollectionService
import app.di.AppSettings
import app.images.WebResourceController
import app.links.MediaCollection
import app.links.fromContentItem
import app.logging.AppLogger
import app.media.ContentItem
import app.media.ItemRef
import app.media.fetchCoverTask
import app.media.loadCoverBitmap
import app.util.BitmapUtils
import app.util.JsonUtils

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.NotificationUtil
import bolts.Task

import dagger.hilt.android.AndroidEntryPoint

import app.analytics.Referrer

import java.lang.ref.WeakReference

import javax.inject.Inject

import media.player.MediaPlayer
import media.player.PlaybackState

import org.json.JSONObject

import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

/**
 * Implements the player listener and both notification callbacks itself, so the notification
 * manager built in playerDelegate asks this service for titles, icons, tap intents and foreground
 * changes.
 */
@AndroidEntryPoint
class MediaService : Hilt_MediaService(), MediaPlayer.PlayerStateListener,
    PlayerNotificationManager.MediaDescriptionAdapter, PlayerNotificationManager.NotificationListener {
    /**
     * Holds the saved playing item under PLAYING_ITEM_KEY.
     */
    @Inject
    lateinit var prefs: SharedPreferences
    @Inject
    lateinit var appSettings: AppSettings
    @Inject
    lateinit var contentRepository: CollectionService
    @Inject
    lateinit var webResourceController: WebResourceController

    /**
     * Set only after startForeground succeeds, so onNotificationPosted promotes the service once
     * until the notification is cancelled.
     */
    private var isForeground = false

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var notificationManager: PlayerNotificationManager

    /**
     * Backing store for playbackState, written with setValue from onStateChanged and reset.
     */
    private val _playbackState = MutableLiveData<PlaybackState>()
    var currentCollection: MediaCollection? = null
        private set
    /**
     * -1 means no current item, and currentItem then resolves to null.
     */
    var currentIndex: Int = -1
        private set
    var queue: List<ContentItem> = emptyList()
        private set
    var currentUrl: String? = null
        private set

    /**
     * Kept as a Lazy object, not only a delegate, so isInitialized() can be checked without
     * creating the player. The initializer reads mediaSession and mediaSessionConnector, so it
     * must not run before onCreate.
     */
    private val playerDelegate = lazy {
        AppLogger.d("Initializing ExoPlayer...")
        MediaPlayer(this).also {
            it.stateListener = this
            it.mediaSessionConnector = mediaSessionConnector
            // Assigns the lateinit notificationManager field as a side effect, so that field stays
            // unset until the player is first accessed.
            notificationManager = MediaNotificationManager().apply {
                setMediaSessionToken(mediaSession.sessionToken)
                setColorized(true)
                setColor(Color.parseColor("#2196F3"))
            }
            it.notificationManager = notificationManager
        }
    }

    private val player: MediaPlayer by playerDelegate

    /**
     * Example: with a three-item queue, an index of 3 or -1 gives null instead of throwing.
     */
    val currentItem: ContentItem?
        get() = queue.getOrNull(currentIndex)

    val playbackState: LiveData<PlaybackState>
        get() = _playbackState

    val playerView: StyledPlayerView?
        get() {
            // Checks the Lazy first so reading the view never creates the player.
            return if (playerDelegate.isInitialized()) player.playerView else null
        }

    val duration: Long?
        get() {
            val state = _playbackState.value
            // Returns null for no state or an inactive state. Otherwise it reads the player, which
            // creates it if it did not exist yet.
            return if (state != null && state.isActive()) {
                player.duration
            } else {
                null
            }
        }

    val currentPosition: Long?
        get() {
            val state = _playbackState.value
            return if (state != null && state.isActive()) {
                player.position
            } else {
                null
            }
        }

    /**
     * Clients in the same process that bind through onBind get the service instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: MediaService = this@MediaService
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        AppLogger.d("Creating MediaService...")
        super.onCreate()
        // Hilt populates the injected fields in super.onCreate, so this call must follow it. It
        // needs only prefs and contentRepository, not the session.
        restorePlayingItem()

        mediaSession = MediaSessionCompat(this, "AudioService").apply {
            isActive = true
            // Tapping the session opens the app's launcher activity, and with no launch intent the
            // session activity is set to null.
            val launcherIntent = packageManager?.getLaunchIntentForPackage(packageName)
            val sessionActivity = launcherIntent?.let {
                PendingIntent.getActivity(this@MediaService, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }
            setSessionActivity(sessionActivity)
        }
        // Must exist before the player is first created, because playerDelegate reads it.
        mediaSessionConnector = MediaSessionConnector(mediaSession)
    }

    override fun onDestroy() {
        stopSelf()
        mediaSession.isActive = false
        mediaSession.release()
        // Releases the player only if it was ever created, so destroying a service that never
        // played does not build one.
        if (playerDelegate.isInitialized()) {
            player.release()
        }
        currentCollection = null
        currentIndex = -1
        queue = emptyList()
        currentUrl = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Routes media-button intents into the session. START_STICKY asks the system to recreate
        // the service after it is killed.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        super.onStartCommand(intent, flags, startId)
        return START_STICKY
    }

    /**
     * Writes a small JSON record of the current item and, when known, its collection, so
     * restorePlayingItem can rebuild the queue on the next creation. Nothing is written when there
     * is no current item or no ItemRef for it.
     */
    private fun savePlayingItem() {
        val currentItem = this.currentItem ?: return
        val ref = ItemRef.fromContentItem(currentItem) ?: return
        val collection = currentCollection
        val payload = mutableMapOf<String, Any>(
            "v" to 1,
            "itemType" to ref.type.value,
            "itemId" to ref.id,
        )
        // objectId takes precedence, and collectionId is stored only when objectId is null,
        // matching the lookup order in resolveCollection.
        collection?.objectId?.let {
            payload["collection.objectId"] = it
        } ?: collection?.collectionId?.let {
            payload["collection.collectionId"] = it
        }
        // A failure while building or storing the JSON is dropped, which leaves any earlier record
        // in place.
        try {
            prefs.edit().putString(PLAYING_ITEM_KEY, JSONObject(payload).toString()).apply()
        } catch (e: Exception) {
            // Ignore
        }
    }

    fun clearPlayingItem() {
        prefs.edit().remove(PLAYING_ITEM_KEY).apply()
    }

    /**
     * Rebuilds the collection, queue and index from the saved record. A missing field, an unknown
     * type or an item that contentRepository cannot find leaves the state untouched.
     */
    private fun restorePlayingItem() {
        val rawValue = prefs.getString(PLAYING_ITEM_KEY, null) ?: return
        val json = JsonUtils.parseJsonObject(rawValue) ?: return
        val typeValue = json["itemType"] as? String ?: return
        val itemId = json["itemId"] as? String ?: return
        val type = ItemRef.DeepLinkType.fromValue(typeValue) ?: return
        val ref = ItemRef(type, itemId)
        val item = contentRepository.findItem(ref) ?: return
        val collection = resolveCollection(json)
        // Without a resolvable collection, the queue is just the restored item at index 0.
        if (collection == null) {
            currentCollection = null
            currentIndex = 0
            queue = listOf(item)
            return
        }

        currentCollection = collection
        val items = contentRepository.itemsOf(collection)
        // Example: an item saved at position 2 of a five-item collection gives currentIndex 2 and
        // the full list. If the item is no longer in the collection, it is prepended, giving index
        // 0 and six items.
        val index = items.indexOfFirst { it.globalId() == item.globalId() }
        if (index >= 0) {
            currentIndex = index
            queue = items
        } else {
            currentIndex = 0
            queue = listOf(item) + items
        }
    }

    /**
     * An objectId is looked up through contentRepository first. A numeric collectionId is then
     * checked in PROGRAMS, and -4, -3 and -2 map to history, offline and favorites.
     */
    private fun resolveCollection(json: Map<*, *>): MediaCollection? {
        val objectId = json["collection.objectId"] as? String
        if (objectId != null) {
            return contentRepository.findCollection(objectId) as? MediaCollection
        }

        val collectionId = json["collection.collectionId"] as? Int
        if (collectionId != null) {
            MediaCollection.PROGRAMS[collectionId]?.let { return it }
            return when (collectionId) {
                -4 -> MediaCollection.HISTORY
                -3 -> MediaCollection.OFFLINE
                -2 -> MediaCollection.FAVORITES
                else -> null
            }
        }

        return null
    }

    /**
     * Clears the player and queue but keeps the saved record in prefs, which clearPlayingItem
     * removes separately. Publishes NONE so observers see that playback ended.
     */
    fun reset() {
        if (playerDelegate.isInitialized()) {
            player.reset()
        }
        currentCollection = null
        currentIndex = -1
        queue = emptyList()
        currentUrl = null
        _playbackState.setValue(PlaybackState.NONE)
    }

    /**
     * pause, resume, seekTo and setSpeed do nothing until the player exists, so they never create
     * it.
     */
    fun pause() {
        if (!playerDelegate.isInitialized()) return
        return player.pause()
    }

    fun playNext() {
        // While a UI observer is active, it is told SKIPPING_TO_NEXT and picks the next item
        // itself. The service advances on its own only when nothing observes.
        if (_playbackState.hasActiveObservers()) {
            return _playbackState.setValue(PlaybackState.SKIPPING_TO_NEXT)
        }

        // For an empty queue, size - 1 is -1, so a currentIndex of -1 also returns here.
        if (currentIndex >= queue.size - 1) {
            return
        }

        // Find the next item that has playable media
        val index = queue.subList(currentIndex + 1, queue.size).indexOfFirst {
            it is Video || (it is Article && !it.audio.isNullOrEmpty())
        }
        if (index < 0) return // No more media content found

        // index is relative to the sublist. Example: with currentIndex 1 in a six-item queue and
        // the first match at sublist position 2, nextIndex is 4.
        val nextIndex = currentIndex + 1 + index
        playCollection(currentCollection, nextIndex, queue)
    }

    fun resume() {
        if (!playerDelegate.isInitialized()) return
        return player.setPlayWhenReady(true)
    }

    fun seekTo(position: Long) {
        if (!playerDelegate.isInitialized()) return
        player.seekTo(position)
    }

    fun setSpeed(speed: Float) {
        if (!playerDelegate.isInitialized()) return
        return player.setSpeed(speed)
    }

    /**
     * Unlike the other controls, this reads player directly, so attaching a view creates the
     * player if needed.
     */
    fun attachView(playerView: StyledPlayerView?) {
        player.playerView = playerView
    }

    /**
     * Resets the player and saves the item before the URL lookup starts. It then publishes
     * PREPARING and sets play-when-ready, so playback starts once load is called. An Article
     * without audio returns early, before PREPARING is published or any settings are applied.
     */
    private fun prepareAndPlay() {
        player.reset() // Reset the player before setting the new song
        savePlayingItem()

        val song = currentItem
        // The async callbacks hold only a weak reference, so a pending lookup does not keep a
        // destroyed service alive.
        val weakRef = WeakReference(this)

        when (song) {
            is Article -> {
                if (song.audio.isNullOrEmpty()) return
                // Resolve the audio URL
                song.loadAudio(appSettings.audioQuality, webResourceController)
                    .continueWith({ onArticleAudioLoaded(weakRef, song, it) }, Task.UI_THREAD_EXECUTOR)
            }
            is Video -> {
                // A cached streamUrl skips the lookup and loads synchronously through a completed
                // task, so player.load runs before PREPARING is published.
                val streamUrl = song.streamUrl
                if (streamUrl != null) onStreamResolved(Task.forResult(streamUrl), song)
                else song.getStreamUrl(appSettings.videoQuality(), webResourceController)
                    .continueWith({ onVideoStreamLoaded(weakRef, song, it) }, Task.UI_THREAD_EXECUTOR)
            }
        }

        onStateChanged(PlaybackState.PREPARING)
        // Initialize player settings
        player.setPlayWhenReady(true)
        player.setSpeed(appSettings.playbackSpeed)
        player.setAudioNoisyHandling(appSettings.pauseOnNoisy)
    }

    /**
     * Changes only the index, leaving the queue and collection as they are.
     */
    fun playItemAt(index: Int) {
        currentIndex = index
        prepareAndPlay()
    }

    fun playCollection(collection: MediaCollection?, index: Int, contentItems: List<ContentItem>) {
        currentCollection = collection
        this.currentIndex = index
        this.queue = contentItems
        prepareAndPlay()
    }

    /**
     * Drops results for an item that is no longer current, so a slow lookup for an earlier
     * selection cannot replace newer playback. A faulted or null result publishes FAILED.
     */
    private fun onStreamResolved(task: Task<String>, song: ContentItem) {
        if (currentItem?.globalId() != song.globalId()) return
        if (task.isFaulted || task.result == null) return onStateChanged(PlaybackState.FAILED)
        currentUrl = task.result!!
        AppLogger.d("Loading media from ${task.result}")
        player.load(task.result!!, webResourceController.httpClient)
    }

    /**
     * Every state except COMPLETING is published as is. On completion, repeat-one seeks to 0 and
     * resumes. Otherwise an observing UI receives COMPLETING and decides what follows, and with no
     * observer the service advances through playNext.
     */
    override fun onStateChanged(state: PlaybackState) {
        if (state != PlaybackState.COMPLETING) return _playbackState.setValue(state)
        if (appSettings.repeatMode == AppSettings.RepeatMode.ONE) {
            // In this case, we should reset playback position and resume playback.
            seekTo(0)
            return resume()
        }
        if (_playbackState.hasActiveObservers()) {
            return _playbackState.setValue(state)
        }
        // Others, skip to next song.
        playNext()
    }

    override fun getCurrentContentTitle(player: Player): CharSequence {
        return currentItem?.title ?: ""
    }

    /**
     * A notification tap opens HomeActivity with the item, the collection and a media_controls
     * referrer, and SINGLE_TOP reuses an instance already on top.
     */
    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        val song = currentItem ?: return null

        val referrer = Referrer("media_controls", null)
        val intent = Intent(this, HomeActivity::class.java).apply {
            action = "vn.dalrarix.intent.action.CONTENT"
            putExtra("item", song)
            putExtra("collectionInfo", currentCollection)
            putExtra("referrer", referrer)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // The request code comes from the hash of the item's global id, which keys the
        // PendingIntent by item. FLAG_UPDATE_CURRENT refreshes the extras when the same key is
        // reused.
        return PendingIntent.getActivity(
            this, song.globalId().hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getCurrentContentText(player: Player): CharSequence {
        // Example: a collection description "News" yields "News | VOA Learning English". With no
        // collection or description, only the app name is shown.
        return currentCollection?.mediaDescription?.let { "$it | VOA Learning English" } ?: "VOA Learning English"
    }

    /**
     * Returns a cached cover at once, cropped to a square. Otherwise it starts a fetch and returns
     * null, and deliverBitmap hands the cropped result to the notification later.
     */
    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
        val song = currentItem ?: return null
        if (song.cover == null) return null

        song.loadCoverBitmap(webResourceController)?.let { return BitmapUtils.centerCropSquare(it) }

        song.fetchCoverTask(webResourceController).continueWith { deliverBitmap(callback, it) }
        return null
    }

    /**
     * Promotes the service to the foreground on the first posted notification. If startForeground
     * throws, the error is logged and the flag stays false, so the next post tries again.
     */
    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        if (isForeground) return
        try {
            startForeground(notificationId, notification)
            isForeground = true
        } catch (e: Exception) {
            AppLogger.e(e)
        }
    }

    /**
     * stopForeground(true) also removes the notification.
     */
    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        stopForeground(true)
        isForeground = false
    }

    /**
     * Notification on the NOW_PLAYING channel with notification id 1, using this service as both
     * description adapter and listener.
     */
    private inner class MediaNotificationManager : PlayerNotificationManager(
        this@MediaService,
        "vn.dalrarix.VOALearningEnglish.NOW_PLAYING",
        1,
        this@MediaService,
        this@MediaService,
        null,
        R.drawable.ic_notification_small,
        R.drawable.ic_notification_play_24,
        R.drawable.ic_notification_pause_24,
        R.drawable.ic_notification_close_24,
        R.drawable.ic_notification_rewind_24,
        R.drawable.ic_notification_fast_forward_24,
        R.drawable.ic_notification_skip_previous_24,
        R.drawable.ic_notification_skip_next_24,
        null
    ) {
        init {
            // Creates the low-importance channel while the manager is built, so the channel exists
            // before any notification is posted.
            NotificationUtil.createNotificationChannel(
                this@MediaService,
                "vn.dalrarix.VOALearningEnglish.NOW_PLAYING",
                R.string.voa_notification_channel_id,
                0,
                NotificationUtil.IMPORTANCE_LOW
            )
        }

        /**
         * Offers only rewind, play or pause depending on the current state, and fast-forward.
         */
        override fun getActions(player: Player): MutableList<String> {
            return mutableListOf(
                "com.google.android.exoplayer.rewind",
                if (player.isPlaying) "com.google.android.exoplayer.pause" else "com.google.android.exoplayer.play",
                "com.google.android.exoplayer.ffwd",
            )
        }

        override fun createNotification(
            player: Player, builder: NotificationCompat.Builder?, ongoing: Boolean, largeIcon: Bitmap?
        ): NotificationCompat.Builder? {
            val notification = super.createNotification(player, builder, ongoing, largeIcon)
            // The small icon follows the service's own player, not the notification's player argument
            val playPauseIconResId =
                if (this@MediaService.player.isPlaying) R.drawable.ic_baseline_pause_circle_24 else R.drawable.ic_baseline_play_circle_24
            notification?.setSmallIcon(playPauseIconResId)
            return notification
        }
    }

    companion object {
        /**
         * Preferences key shared by savePlayingItem, restorePlayingItem and clearPlayingItem.
         */
        const val PLAYING_ITEM_KEY: String = "Media|PlayingItem"

        /**
         * Returns null when the service has been collected, otherwise Unit after forwarding to
         * onStreamResolved.
         */
        private fun onArticleAudioLoaded(weakRef: WeakReference<MediaService>, song: ContentItem, task: Task<String>): Unit? {
            val service = weakRef.get() ?: return null
            service.onStreamResolved(task, song)
            return Unit
        }

        /**
         * Besides forwarding, this caches the task result on the Video, so a later prepareAndPlay
         * of the same video takes the cached path.
         */
        private fun onVideoStreamLoaded(weakRef: WeakReference<MediaService>, song: ContentItem, task: Task<String>) {
            weakRef.get()?.onStreamResolved(task, song)
            (song as Video).streamUrl = task.result
        }

        /**
         * Faulted fetches are skipped, leaving the notification without a large icon.
         */
        private fun deliverBitmap(callback: PlayerNotificationManager.BitmapCallback, task: Task<Bitmap>) {
            if (task.isFaulted) return
            callback.onBitmap(BitmapUtils.centerCropSquare(task.result))
        }
    }
}
