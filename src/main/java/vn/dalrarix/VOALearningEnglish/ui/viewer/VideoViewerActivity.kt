/*
 * Plays one video in a VideoView under an overlay of custom controls, and hands playback to a Cast
 * device when a cast session starts. onCreate builds the view model from the intent extras and
 * calls fetchVideoSource. VideoLoadContinuation then passes the URL and headers to
 * setupVideoSource on the UI thread. onPrepared enables the controls, requests audio focus and
 * starts a 500 ms timer that drives refreshProgress. The noisy-audio receiver, audio focus
 * changes, the cast button and the cast session callbacks all pause or resume through
 * onClick(playerPlayPause), so the button icon follows playback. Timers and task continuations
 * hold the activity only through WeakReference, and onDestroy detaches listeners, the receiver and
 * the cast session.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.VideoView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import bolts.Continuation
import bolts.Task

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.mikepenz.iconics.utils.actionBar
import com.mikepenz.iconics.utils.colorRes

import dagger.hilt.android.AndroidEntryPoint

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import app.analytics.Referrer
import app.links.MediaCollection
import app.logging.AppLogger
import app.util.TextUtil
import core.Session
import extensions.setIconWithBadge
import views.BannerAdView

import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.sdk.util.TextUtils
import vn.dalrarix.sdk.ui.activities.INNLExpandedControllerActivity

/**
 * The activity registers itself as its own click, seek-bar, media player, audio focus and cast
 * progress listener, so each of those callbacks arrives at one of the overrides below.
 */
@AndroidEntryPoint
class VideoViewerActivity : Hilt_VideoViewerActivity<VideoViewerViewModel>(),
    View.OnClickListener,
    SeekBar.OnSeekBarChangeListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    AudioManager.OnAudioFocusChangeListener,
    RemoteMediaClient.ProgressListener {

    /**
     * Takes the video, collection and position read in onCreate; it must be injected before
     * onCreate reaches ViewModelProvider.
     */
    @Inject
    lateinit var viewModelFactoryProvider: VideoViewModelFactory.Provider

    /**
     * Bound by ButterKnife.bind in onCreate; as a lateinit property it throws if read before that.
     */
    @BindView(R.id.videoView)
    lateinit var videoView: VideoView

    /**
     * The large play overlay. A tap hides it, and it is shown again after an error or when a video
     * ends with no next item.
     */
    @BindView(R.id.videoPlayButton)
    lateinit var videoPlayButton: ImageButton

    /**
     * Used to request focus in onPrepared and to abandon it in onDestroy.
     */
    @Inject
    lateinit var audioManager: AudioManager

    /**
     * Pauses local playback when the system reports that audio is about to become noisy, for
     * example when headphones are unplugged. It goes through onClick so the play/pause icon
     * changes as well.
     */
    private val audioNoisyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                // onClick ignores the call while the progress bar is visible or isLocked is set,
                // so in those states playback continues.
                if (videoView.isPlaying) onClick(playerPlayPause)
            }
        }
    }

    /**
     * Wall-clock ms of the last user action. refreshProgress switches to fullscreen once playback
     * has run more than 5000 ms past it.
     */
    private var lastInteractionTime: Long = 0
    /**
     * Set in onPrepared and cleared in onError. It decides whether the play overlay starts
     * playback or fetches the source again.
     */
    private var videoPrepared = false
    /**
     * Set by the first onPrepared when it requests audio focus. A later onPrepared then pauses
     * instead of playing, and focus callbacks act only once it is true.
     */
    private var focusRequested = false


    /**
     * Keeps the noisy receiver from being registered or unregistered twice.
     */
    private var receiverRegistered = false
    /**
     * Obtained in onCreate and set to null in onDestroy; every use is null-safe, so later calls do
     * nothing.
     */
    private var castSessionManager: SessionManager? = null
    /**
     * Set when the cast button is tapped or an interstitial is shown; onPrepared then pauses right
     * after it starts playback.
     */
    private var castRequested = false
    /**
     * The cast intro overlay now on screen. It is replaced on each cast state change and cleared
     * when dismissed.
     */
    private var introOverlay: IntroductoryOverlay? = null
    /**
     * Set only when the view model has cast media info.
     */
    private var mediaRouteItem: MenuItem? = null



    /**
     * Toggles in the view model first so updateLikeIcon reads the new state, then pushes the
     * updated video to appGlobal.itemUpdates.
     */
    private fun toggleLike(item: MenuItem) {
        viewModel.toggleLike()
        updateLikeIcon(item)
        appGlobal.itemUpdates.onNext(viewModel.video)
    }

    private fun setupVideoSource(url: String, headers: Map<String, String>) {
        AppLogger.d("Loading video from: %s", url)
        // Headers are passed only on API 21 and above and only when the map is not empty;
        // otherwise they are dropped and the plain URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && headers.isNotEmpty()) {
            videoView.setVideoURI(Uri.parse(url), headers)
        } else {
            videoView.setVideoURI(Uri.parse(url))
        }
        // The receiver is registered only once a source exists. Its flag keeps repeated loads from
        // registering it twice.
        registerNoisyReceiver()
    }

    private fun fetchVideoSource() {
        val context = WeakReference(this)
        // The continuation runs on the UI thread once the view model's source task finishes. It is
        // called from onCreate and again from the play overlay while the video is unprepared.
        viewModel.videoSourceTask.continueWith(VideoLoadContinuation(context), Task.UI_THREAD_EXECUTOR)
    }

    private fun loadCastMedia(position: Long) {
        // Returns without doing anything when there is no active cast session with a remote media
        // client.
        val client = castSessionManager?.currentCastSession?.remoteMediaClient ?: return
        val info = viewModel.getMediaInfo(this)
        // Autoplays on the receiver from the given position in ms. For example, 42000 resumes the
        // cast at 42 s.
        client.load(MediaLoadRequestData.Builder()
            .setMediaInfo(info)
            .setAutoplay(true)
            .setCurrentTime(position)
            .build()
        )
        startActivityForResult(Intent(this, INNLExpandedControllerActivity::class.java), 205)
        // Progress arrives every 200 ms in onProgressUpdated, which copies the cast position into
        // the local VideoView.
        client.addProgressListener(this, 200)
    }

    private fun refreshProgress() {
        // The timer keeps firing while the screen is paused, so updates are skipped unless the
        // activity is at least RESUMED.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val current = videoView.currentPosition
        // The position is in ms but formatDuration receives seconds: 65300 ms becomes
        // formatDuration(65). The slider uses ms, matching its max set from the duration in
        // onPrepared.
        playerProgress.text = TextUtil.formatDuration(current / 1000L)
        playerSlider.progress = current
        // Auto-hide check: if playing in NORMAL mode with the last tap at t, a timer tick at
        // t+5500 is over 5000 ms later and calls enterFullscreen.
        if (videoView.isPlaying && screenMode == ScreenMode.NORMAL &&
            System.currentTimeMillis() - lastInteractionTime > 5000) {
            enterFullscreen()
        }
    }

    /**
     * Adds a full-width banner below the app bar to rootView and starts loading an ad. It is
     * called on phones from onCreate and again after each configuration change.
     */
    @Synchronized private fun createBannerView() = BannerAdView(viewModel.bannerAdUnit, this)
        .apply {
            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.addRule(RelativeLayout.BELOW, R.id.appbar)
            rootView.addView(view(), lp)
            load(Session.adRequest(this@VideoViewerActivity))
        }

    override fun toggleFullscreen() {
        // Collapses the bottom list and shows the player controls before the base class switches
        // modes.
        if (bottomRecyclerView.visibility == View.VISIBLE) {
            bottomRecyclerView.visibility = View.GONE
            playerControls.visibility = View.VISIBLE
        }
        super.toggleFullscreen()
    }

    private fun registerNoisyReceiver() {
        // Registers only when the pauseOnNoisy setting is on, on the application context;
        // unregisterNoisyReceiver uses the same context.
        if (!receiverRegistered && appSettings.pauseOnNoisy) {
            applicationContext.registerReceiver(audioNoisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            receiverRegistered = true
        }
    }

    private fun startProgressTimer() {
        // Cancels any earlier timer so only one ticks. The task runs at once and then every 500 ms
        // on the timer's own thread.
        progressTimer?.cancel()
        progressTimer = Timer("VideoTimer")
        val context = WeakReference(this)
        progressTimer?.schedule(ProgressTimerTask(context), 0, 500)
    }

    private fun unregisterNoisyReceiver() {
        if (receiverRegistered) {
            applicationContext.unregisterReceiver(audioNoisyReceiver)
            receiverRegistered = false
        }
    }

    private fun updateLikeIcon(item: MenuItem) {
        // A null isLiked counts as not liked and gets the outline icon.
        val icon = if (viewModel.video.isLiked == true) {
            MaterialDesignIconic.Icon.gmi_favorite
        } else {
            MaterialDesignIconic.Icon.gmi_favorite_outline
        }
        val drawable = IconicsDrawable(this, icon).apply { colorRes = R.color.white }.actionBar()
        // The badge shows the count only when it is above zero: likeCount 3 shows "3", and 0 shows
        // an empty string.
        item.setIconWithBadge(drawable, if (viewModel.video.likeCount > 0) viewModel.video.likeCount.toString() else "")
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus loss codes are zero or negative and gain codes positive. Both branches act only
        // after focus was requested and while the bottom list is hidden. On loss a playing video
        // is paused; otherwise only the icon is set to play.
        if (focusChange <= 0 && focusRequested && bottomRecyclerView.visibility != View.VISIBLE) {
            if (videoView.isPlaying) onClick(playerPlayPause) else playerPlayPause.setImageResource(R.drawable.ic_play_circle)
        } else if (focusChange > 0 && focusRequested && bottomRecyclerView.visibility != View.VISIBLE) {
            // On gain a stopped video is resumed through onClick; if it is already playing, only
            // the pause icon is set.
            if (!videoView.isPlaying) onClick(playerPlayPause) else playerPlayPause.setImageResource(R.drawable.ic_pause_circle)
        }
    }

    override fun onBackPressed() {
        // When the bottom list is fully shown (translationY 0), back returns to fullscreen instead
        // of leaving the screen.
        if (bottomRecyclerView.visibility == View.VISIBLE && bottomRecyclerView.translationY.toInt() == 0) {
            enterFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        // Taps are ignored while loading or locked. Every accepted tap resets the idle clock that
        // refreshProgress checks.
        if (progressBar.visibility == View.VISIBLE || isLocked) return
        lastInteractionTime = System.currentTimeMillis()
        when (view) {
            rootView -> toggleFullscreen()
            videoPlayButton -> {
                videoPlayButton.visibility = View.GONE
                // A prepared video starts at once. Otherwise, for example after onError, the
                // source is fetched again behind the progress bar.
                if (videoPrepared) {
                    videoView.start()
                    toggleFullscreen()
                } else {
                    showProgress()
                    fetchVideoSource()
                }
            }
            playerPlayPause -> {
                if (videoView.isPlaying) {
                    // Pauses only when VideoView allows it; otherwise the tap leaves both playback
                    // and the icon unchanged.
                    if (videoView.canPause()) {
                        videoView.pause()
                        playerPlayPause.setImageResource(R.drawable.ic_play_circle)
                    }
                } else {
                    videoView.start()
                    playerPlayPause.setImageResource(R.drawable.ic_pause_circle)
                }
            }
            playerReplay5 -> {
                // Steps back 5000 ms, clamped at 0: 12000 becomes 7000, and 3200 becomes 0.
                val seek = Math.max(videoView.currentPosition - 5000, 0)
                videoView.seekTo(seek)
                refreshProgress()
            }
            playerPlaylist -> showControls()
        }
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        videoView.pause()
        playerPlayPause.setImageResource(R.drawable.ic_play_circle)
        // With no next item the video rewinds to 0 and the overlay returns. With a playlist the
        // controls show; without one, fullscreen is left.
        if (viewModel.nextItem == null) {
            videoView.seekTo(0)
            videoPlayButton.visibility = View.VISIBLE
            refreshProgress()
            if (viewModel.playlist.isNotEmpty()) {
                showControls()
                updateBottomPadding()
            } else if (screenMode == ScreenMode.FULLSCREEN) {
                exitFullscreen()
            }
        } else if (viewModel.playlist.isNotEmpty()) {
            showControls()
            if (viewModel.isAutoPlay) {
                // isLocked makes onClick ignore every tap until the next item opens.
                progressBar.visibility = View.VISIBLE
                isLocked = true
                // Play the next item after a short delay
                val context = WeakReference(this)
                // The next item plays 1000 ms after completion.
                // On the UI thread: the next item opens and this screen finishes.
                Task.delay(1000).continueWith({
                    // The index is read when the delay ends, one past the view model's current
                    // index.
                    context.get()?.playItemAt(viewModel.getCurrentIndex() + 1)
                }, Task.UI_THREAD_EXECUTOR)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (bottomRecyclerView.visibility == View.VISIBLE) {
            val currentWidth = bottomRecyclerView.width
            // The listener stays attached until a layout pass reports a width different from the
            // one before the change, then removes itself and recomputes the list padding.
            bottomRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (currentWidth == bottomRecyclerView.width) return
                    bottomRecyclerView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    updateBottomPadding()
                }
            })
        }
        // Tablets never get a banner, as in onCreate. Phones destroy it and build a new one for
        // the new configuration.
        if (isTablet) return
        bannerView?.view()?.let { rootView.removeView(it) }
        bannerView?.destroy()
        bannerView = createBannerView()
        if (screenMode == ScreenMode.FULLSCREEN) {
            // In fullscreen the new banner is shifted up by the app bar's height.
            bannerView?.view()?.translationY = -appbar.height.toFloat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both window flags are set before super.onCreate and setContentView, for the life of this
        // window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video)
        unbinder = ButterKnife.bind(this)

        castSessionManager = CastContext.getSharedInstance(this).getSessionManager()
        // Any cast session still open is ended, with casting stopped on the receiver, so each
        // viewer starts with local playback.
        castSessionManager?.endCurrentSession(true)

        // The video extra is required, and this cast throws if it is missing. Referrer and
        // collection may be null, and the position defaults to -1.
        val video = intent.getSerializableExtra("video") as Video
        val referrer = intent.getSerializableExtra("referrer") as? Referrer
        val collection = intent.getSerializableExtra("collectionInfo") as? MediaCollection
        val position = intent.getIntExtra("collectionPos", -1)

        val factory = viewModelFactoryProvider.create(video, collection, position)
        viewModel = ViewModelProvider(this, factory).get(VideoViewerViewModel::class.java)

        super.initViews()

        supportActionBar?.setTitle(TextUtils.formatTitle(video.title ?: ""))
        rootView.setBackgroundColor(Color.BLACK)
        appbar.setBackgroundColor(0xaa000000.toInt())
        toolbar.setBackgroundColor(0xaa000000.toInt())
        playerControls.setBackgroundColor(0xaa000000.toInt())

        videoView.setOnPreparedListener(this)
        videoView.setOnErrorListener(this)
        videoPlayButton.setOnClickListener(this)
        // The source fetch starts right away, and the progress bar below stays up until onPrepared
        // or a failed fetch hides it.
        fetchVideoSource()

        rootView.setOnClickListener(this)
        playerPlayPause.setOnClickListener(this)
        playerSlider.setOnSeekBarChangeListener(this)
        playerReplay5.setOnClickListener(this)
        playerPlaylist.setOnClickListener(this)
        // Prev and next use the collectionPos extra captured here, not the view model's current
        // index that onCompletion uses.
        playerPlayPrev.setOnClickListener { playItemAt(position - 1) }
        playerPlayNext.setOnClickListener { playItemAt(position + 1) }

        playerDuration.text = TextUtil.formatDuration(video.duration.toLong())
        // Until onPrepared runs, play/pause is disabled and dimmed to 0.38 alpha.
        playerPlayPause.isEnabled = false
        playerPlayPause.alpha = 0.38f
        progressBar.visibility = View.VISIBLE

        if (!isTablet) {
            bannerView = createBannerView()
            interstitialAd.let {
                it.prepare()
                // The interstitial shows only if it is loaded and allowed to show; prepare is
                // called first on every launch.
                if (it.isLoaded() && it.canShow()) {
                    // Makes onPrepared pause local playback while the interstitial shows.
                    castRequested = true
                    it.show(this) {}
                }
            }
        }

        if (collection == null) {
            val context = WeakReference(this)
            // Without a collection, bindRelatedModels runs only if loadTask succeeds; onSuccess
            // skips it when the task fails.
            viewModel.loadTask.onSuccess(VideoReadyContinuation(context), Task.UI_THREAD_EXECUTOR)
        }

        viewModel.initialize()
        viewModel.referrer = referrer
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.video, menu)
        val likeItem = menu.findItem(R.id.likeMenuItem)
        // The outline icon is a placeholder; onPrepareOptionsMenu sets the real like state.
        val drawable = IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_favorite_outline)
            .apply { colorRes = R.color.white }
            .actionBar()
        likeItem.icon = drawable
        // The cast button exists only when the view model has cast media info. Tapping it marks
        // castRequested and pauses local playback.
        if (viewModel.castMediaInfo != null) {
            CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.action_cast_video)
            mediaRouteItem = menu.findItem(R.id.action_cast_video)
            mediaRouteItem?.actionView?.setOnClickListener {
                castRequested = true
                if (videoView.isPlaying) {
                    onClick(playerPlayPause)
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Callbacks are detached after stopPlayback so late MediaPlayer events cannot reach this
        // destroyed activity.
        audioManager.abandonAudioFocus(this)
        rootView.setOnClickListener(null)
        videoView.stopPlayback()
        videoView.setOnPreparedListener(null)
        videoView.setOnErrorListener(null)
        videoView.setOnCompletionListener(null)
        videoPlayButton.setOnClickListener(null)
        bannerView?.view()?.let { rootView.removeView(it) }
        unregisterNoisyReceiver()
        // The progress listener is removed before the session ends, while the remote media client
        // can still be reached.
        castSessionManager?.currentCastSession?.remoteMediaClient?.removeProgressListener(this)
        castSessionManager?.endCurrentSession(true)
        castSessionManager = null
        mediaRouteItem?.actionView?.setOnClickListener(null)
        mediaRouteItem = null
        super.onDestroy()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // The failed video no longer counts as prepared, so a tap fetches its source again.
        videoPrepared = false
        // Showing the overlay without the progress bar lets the next tap go through onClick and
        // start a new fetch.
        videoPlayButton.visibility = View.VISIBLE
        hideProgress()
        // Returning false leaves the error unhandled here, so VideoView's own error handling also
        // runs.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.likeMenuItem) {
            toggleLike(item)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Cast listeners are attached only between onResume and onPause, so cast events are not
        // handled while the screen is in the background.
        castSessionManager?.removeSessionManagerListener(castSessionListener, CastSession::class.java)
        CastContext.getSharedInstance(this).removeCastStateListener(castStateListener)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val likeItem = menu.findItem(R.id.likeMenuItem)
        // Runs on each invalidateOptionsMenu, including the one after the source loads, so the
        // icon and badge follow the view model.
        likeItem?.let { updateLikeIcon(it) }
        return true
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        videoPrepared = true
        // The completion listener is set only once playback has started, so onCompletion never
        // fires for an unprepared video.
        videoView.start()
        videoView.setOnCompletionListener(this)
        // A repeat prepare only pauses and returns, leaving the controls and timer as the first
        // prepare set them.
        if (focusRequested) {
            videoView.pause()
            return
        }
        focusRequested = true
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        lastInteractionTime = System.currentTimeMillis()

        progressBar.visibility = View.INVISIBLE
        playerPlayPause.apply {
            setImageResource(R.drawable.ic_pause_circle)
            isEnabled = true
            alpha = 1f
        }
        playerSlider.apply {
            // The slider works in ms, the same unit as currentPosition in refreshProgress and
            // seekTo in onProgressChanged.
            max = mediaPlayer.duration
            isEnabled = true
            alpha = 1f
        }
        playerReplay5.apply {
            isEnabled = true
            alpha = 1f
        }

        startProgressTimer()
        if (castRequested) {
            // The progress bar was hidden just above, so onClick accepts this pause unless
            // isLocked is set.
            onClick(playerPlayPause)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Timer updates set progress with fromUser false and return here; only drags seek.
        if (!fromUser) return
        lastInteractionTime = System.currentTimeMillis()
        playerProgress.text = TextUtil.formatDuration(progress / 1000L)
        videoView.seekTo(progress)
    }

    override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
        // Within the last 500 ms of the cast media, the receiver is rewound to 0 and paused. For
        // example, 119700 of 120000 leaves 300, which is under 500.
        if (durationMs - progressMs < 500) {
            castSessionManager?.currentCastSession?.remoteMediaClient?.seek(
                MediaSeekOptions.Builder().setPosition(0).setResumeState(MediaSeekOptions.RESUME_STATE_PAUSE).build()
            )
        } else {
            // Otherwise the local view follows the cast position, so local playback can continue
            // from there when casting ends.
            videoView.seekTo(progressMs.toInt())
            refreshProgress()
        }
    }

    override fun onResume() {
        castSessionManager?.addSessionManagerListener(castSessionListener, CastSession::class.java)
        CastContext.getSharedInstance(this).addCastStateListener(castStateListener)
        super.onResume()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // The timer stops while the thumb is dragged so refreshProgress cannot move it back;
        // onStopTrackingTouch starts it again.
        progressTimer?.cancel()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        startProgressTimer()
    }

    /**
     * Started or resumed sessions move playback to the cast device; ended or failed ones only show
     * the local controls again. Intermediate states are ignored.
     */
    private val castSessionListener: SessionManagerListener<CastSession> = object : SessionManagerListener<CastSession> {

        override fun onSessionEnded(session: CastSession, error: Int) = showLocalPlayer()

        override fun onSessionEnding(session: CastSession) = Unit

        override fun onSessionResumeFailed(session: CastSession, error: Int) = showLocalPlayer()

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = pauseForCast()

        override fun onSessionResuming(session: CastSession, sessionId: String) = Unit

        override fun onSessionStartFailed(session: CastSession, error: Int) = showLocalPlayer()

        override fun onSessionStarted(session: CastSession, sessionId: String) = pauseForCast()

        override fun onSessionStarting(session: CastSession) = Unit

        override fun onSessionSuspended(session: CastSession, reason: Int) = Unit

        private fun pauseForCast() {
            if (videoView.isPlaying) onClick(playerPlayPause)
            playerControls.visibility = View.INVISIBLE
            // The cast resumes from the local position in ms, read after the pause.
            loadCastMedia(videoView.currentPosition.toLong())
        }

        private fun showLocalPlayer() {
            playerControls.visibility = View.VISIBLE
        }

    }

    private val castStateListener: CastStateListener = object : CastStateListener {
        override fun onCastStateChanged(state: Int) {
            // On any state other than no devices, and only once the cast item exists, the old
            // overlay is removed and a new one is built. setSingleTime limits how often it
            // appears.
            if (state == CastState.NO_DEVICES_AVAILABLE) return
            if (mediaRouteItem != null) {
                introOverlay?.remove()
                introOverlay = IntroductoryOverlay.Builder(this@VideoViewerActivity, mediaRouteItem)
                    .setTitleText("Introducing Cast")
                    .setSingleTime()
                    .setOnOverlayDismissedListener(object : IntroductoryOverlay.OnOverlayDismissedListener {
                        override fun onOverlayDismissed() {
                            introOverlay = null
                        }
                    })
                    .build()
                introOverlay?.show()
            }
        }
    }

    /**
     * Runs on the Timer thread and posts to the UI thread. The reference is checked again there
     * because the activity may be gone by the time the runnable runs.
     */
    internal class ProgressTimerTask internal constructor(private val activityRef: WeakReference<VideoViewerActivity>) : TimerTask() {

        override fun run() {
            activityRef.get()?.runOnUiThread(object : Runnable {
                override fun run() {
                    activityRef.get()?.refreshProgress()
                }
            })
        }
    }

    /**
     * Its return value is not used; it only calls bindRelatedModels if the activity still exists.
     */
    internal class VideoReadyContinuation(private val activityRef: WeakReference<VideoViewerActivity>) : Continuation<Any?, Any?> {

        override fun then(task: Task<Any?>): Any? {
            activityRef.get()?.bindRelatedModels()
            return Unit
        }

    }

    internal class VideoLoadContinuation(private val activityRef: WeakReference<VideoViewerActivity>) : Continuation<Pair<String, Map<String, String>>?, Any?> {

        override fun then(task: Task<Pair<String, Map<String, String>>?>): Any? {
            // A failed task or a null result only hides the progress bar.
            if (task.error == null && task.result != null) {
                val pair = task.result!!
                val url = pair.first
                val headers = pair.second
                // The menu is refreshed before the source is set, so onPrepareOptionsMenu redraws
                // the like icon.
                activityRef.get()?.invalidateOptionsMenu()
                activityRef.get()?.setupVideoSource(url, headers)
            } else {
                activityRef.get()?.hideProgress()
            }
            return Unit
        }
    }
}
