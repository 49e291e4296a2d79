/*
 * Shows a swipeable pager of articles and videos and drives one shared media service from it.
 * onCreate reads the item, collection and referrer from the intent, builds the view model and
 * checks whether the opening item is the one the service is already playing in the same
 * collection; if not, it stops the service. PageChangeListener handles drags and page selections:
 * it pauses, starts or resyncs playback, and refreshes the title, controls, menu and banner. A 100
 * ms Timer, started when the state becomes PLAYING, drives onPlaybackTick, which moves the slider,
 * highlights the transcript and auto-hides the controls. All touches pass through a
 * GestureDetector that decides whether the pager or the page content owns a swipe.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import adapters.ItemClickListener
import app.analytics.Analytics
import app.analytics.Referrer
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import ads.InterstitialAdController
import app.auth.SignInContract
import app.auth.SignInResult
import app.auth.SignInResultHandler
import app.collection.CollectionService
import app.di.AppNavigator
import app.di.AppSettings
import app.links.MediaCollection
import app.links.createShareIntent
import app.media.ContentItem
import app.media.ElementTap
import app.player.view.applyDimBackground
import app.player.view.applyPlaybackState
import app.player.view.applyThemeBackground
import app.player.view.clearListeners
import app.player.view.resetControls
import app.player.view.setEnabledWithAlpha
import app.player.view.setSpeedLabel
import app.player.view.updateProgress
import app.reader.TapListener
import app.util.AndroidUtils
import bolts.Task
import app.cast.CastConnector as CastController
import app.cast.CastListener
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastState
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.mikepenz.iconics.utils.actionBar
import com.mikepenz.iconics.utils.colorRes
import core.Session
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityContentsViewerBinding
import extensions.attachToArticle
import extensions.attachToVideo
import extensions.setIconWithBadge
import extensions.styleActionItem
import extensions.tintIcons
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import media.PlaybackState
import media.TextToSpeechHelper
import app.playlists.AddToPlaylistFragment as AddToPlaylistSheet
import queue.PlaylistPickerSheet
import utils.Translator
import views.BannerAdView
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection

/**
 * Implements the tap, item-click, seek bar, gesture, reader-settings and cast callbacks itself, so
 * all of them act on the same state fields declared below.
 */
@AndroidEntryPoint
class ContentsViewerActivity :
    Hilt_ContentsViewerActivity(),
    TapListener,
    ItemClickListener,
    SeekBar.OnSeekBarChangeListener,
    GestureDetector.OnGestureListener,
    ReaderSettingsDialogFragment.Listener,
    CastListener {

    /**
     * NORMAL means the app bar, player controls and banner are in place; FULLSCREEN means
     * hideControls has slid them away. showControls and hideControls return early when the mode
     * already matches, so repeated calls do not restart the animations.
     */
    enum class ScreenMode {
        NORMAL, FULLSCREEN
    }

    /**
     * Set again for each gesture: onDown resets it and then picks VIEW_PAGER or leaves UNKNOWN,
     * and onScroll turns UNKNOWN into VIEW_PAGER or WEB_VIEW from the first scroll distances.
     */
    private enum class TouchState {
        UNKNOWN, VIEW_PAGER, WEB_VIEW
    }

    @Inject
    lateinit var collectionService: CollectionService
    @Inject
    lateinit var viewModelFactory: ContentsViewerViewModel.Factory
    @Inject
    lateinit var mediaServiceConnection: MediaServiceConnection
    @Inject
    lateinit var appSettings: AppSettings
    /**
     * Nullable field injection; onInterstitialRequested returns early when no controller was
     * injected.
     */
    @JvmField
    @Inject
    var interstitialAd: InterstitialAdController? = null
    @Inject
    lateinit var appNavigator: AppNavigator

    /**
     * Holds the activity only weakly, so the Timer thread does not keep a destroyed activity
     * alive. Each run posts onPlaybackTick to the main thread, where views may be touched.
     */
    private class MediaTimerTask(private val reference: WeakReference<ContentsViewerActivity>) :
        TimerTask() {
        override fun run() {
            // get() is called again inside the posted block because the activity may be collected
            // between posting and running.
            reference.get()?.runOnUiThread { reference.get()?.onPlaybackTick() }
        }
    }

    private lateinit var binding: ActivityContentsViewerBinding
    private lateinit var viewModel: ContentsViewerViewModel
    private lateinit var gestureDetector: GestureDetector
    private lateinit var castController: CastController
    private var bannerView: BannerAdView? = null
    /**
     * True when the shown page is the item the service is already playing, in the same collection.
     * onPageSelected then adopts the service's position and state instead of stopping or
     * restarting, and clears the flag afterwards.
     */
    private var isSyncingPage = false
    /**
     * Holds whichever action mode is open. onActionModeStarted stores a framework ActionMode, and
     * both finish callbacks clear it.
     */
    internal var actionMode: Any? = null
    private var textToSpeech: TextToSpeechHelper? = null
    private var mediaTimer: Timer? = null
    private var pageListener = PageChangeListener()
    private var isTablet = false
    private var screenMode = ScreenMode.NORMAL
    private val disposables = CompositeDisposable()
    /**
     * Epoch millis of the last user action. onPlaybackTick hides the controls after more than 5000
     * ms without one, and setupActionModeMenu dismisses a selection menu that opens within 1000 ms
     * of one.
     */
    private var lastInteractionTime = 0L
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts. The sign-in result goes to onAddToPlaylist(action).
     */
    private val playlistLauncher = registerForActivityResult(
        SignInContract(), SignInResultHandler { action -> onAddToPlaylist(action) }
    )
    /**
     * Milliseconds to seek to once the new media is prepared. It is set from the fragment's stored
     * position on each page selection, and onPlaybackStateChanged applies it and resets it to 0. A
     * value of 0 means no seek.
     */
    private var pendingSeekPosition = 0
    /**
     * True from the moment the interstitial is shown until its close callback runs. While it is
     * set, onPageSelected reports a synced page as PAUSING and does not start pending playback.
     */
    private var isAdShowing = false
    /**
     * Asks the next page selection, or the next idle pager state, to start playback. onCreate sets
     * it when the opening item is a Video, and a drag sets it when it interrupts active playback.
     */
    private var isPlaybackPending = false
    /**
     * Set on CONNECTING and cleared on NOT_CONNECTED. While it is set, onDown disables pager
     * swipes.
     */
    private var isCastingActive = false
    private var castMenuItem: MenuItem? = null

    /**
     * Falls back to NONE when the service has not published a state, so togglePlayPause then
     * starts fresh playback.
     */
    private val playbackState: PlaybackState
        get() = mediaServiceConnection.playbackState().value ?: PlaybackState.NONE

    // FragmentStateAdapter tags its fragments as "f" + position
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag("f${binding.content.currentItem}")

    private var touchState = TouchState.UNKNOWN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTablet = Session.isTablet(this)
        binding = ActivityContentsViewerBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        AndroidUtils.applyTopInsetTo(binding.appBar)
        // The connector reports back to this activity as its CastListener. clearOverlay is called
        // once, at creation.
        castController = CastController(this, this).also { controller ->
            controller.clearOverlay()
        }
        // The helper is created only when the setting is on. Otherwise textToSpeech stays null and
        // translateText skips speaking.
        if (appSettings.isTextToSpeechEnabled()) {
            textToSpeech = TextToSpeechHelper(applicationContext)
        }
        // On API 33 and later the typed getSerializableExtra overload is used; older versions use
        // the untyped one with a safe cast. A missing or wrongly typed item finishes the activity
        // and leaves onCreate before anything else is set up.
        val sdkVersion = Build.VERSION.SDK_INT
        val item = (if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("item", ContentItem::class.java)
        } else {
            intent.getSerializableExtra("item") as? ContentItem
        }) ?: return finish()
        // collectionInfo and referrer may be null and are passed to the view model unchanged.
        val collectionInfo = if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("collectionInfo", MediaCollection::class.java)
        } else {
            intent.getSerializableExtra("collectionInfo") as? MediaCollection
        }
        val referrer = if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("referrer", Referrer::class.java)
        } else {
            intent.getSerializableExtra("referrer") as? Referrer
        }
        val playingItem = mediaServiceConnection.currentItem()
        // Syncs only when the service's current item has the same global id and the same userId
        // and collectionId. Two null collections compare equal, so an item opened outside any
        // collection matches a service item that also plays without one.
        isSyncingPage = playingItem?.globalId() == item.globalId() &&
                mediaServiceConnection.collectionInfo()?.userId == collectionInfo?.userId &&
                mediaServiceConnection.collectionInfo()?.collectionId == collectionInfo?.collectionId
        if (!isSyncingPage) {
            // Any other playback is stopped here, so the pager's first selection starts from an
            // idle service.
            mediaServiceConnection.stop()
        }
        // The factory puts item, collection and referrer into the view model. Its items list backs
        // the pager adapter, so the view model must exist before the adapter is set.
        viewModel = ViewModelProvider(this, ContentsViewerViewModel.provideFactory(
            viewModelFactory, item, collectionInfo, referrer
        ))[ContentsViewerViewModel::class.java]
        // indexOfFirst gives -1 when the item is not in the list, and getOrNull then makes
        // isPlaybackPending false.
        var page = viewModel.items.indexOfFirst { it.globalId() == item.globalId() }
        // The playlist-picker button is enabled only when there is more than one item to choose
        // from.
        if (viewModel.items.size > 1) {
            binding.playerControls.icon.setEnabledWithAlpha(true)
        } else {
            binding.playerControls.icon.setEnabledWithAlpha(false)
        }
        // Opening on a video marks playback as pending. The first onPageSelected then starts it,
        // unless the page is syncing or an ad is showing.
        isPlaybackPending = (viewModel.items.getOrNull(page)) is Video
        binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_variant_32)
        setSupportActionBar(binding.toolbarLayout.toolbar)
        gestureDetector = GestureDetector(this, this)
        // The adapter and page callback are in place before setCurrentItem, and the jump uses no
        // smooth scroll, so the pages in between are not scrolled through.
        binding.content.adapter = PageAdapter()
        binding.content.registerOnPageChangeCallback(pageListener)
        binding.content.setCurrentItem(page, false)
        // Keeps one page on each side of the current one alive.
        binding.content.offscreenPageLimit = 1
        observeViewModel()
        with(binding.playerControls) {
            playPauseButton.setOnClickListener { togglePlayPause() }
            slider.setOnSeekBarChangeListener(this@ContentsViewerActivity)
            replay5Button.setOnClickListener { seekBackward() }
            forward10Button.setOnClickListener { seekForward() }
            time.setOnClickListener { cyclePlaybackSpeed() }
            icon.setOnClickListener { showPlaylistPicker() }
        }
        // Observed with this activity as lifecycle owner, so states are delivered only while it is
        // at least started.
        mediaServiceConnection.playbackState().observe(this) { state -> onPlaybackStateChanged(state!!) }
    }

    /**
     * Each navigation event from the view model first pauses active playback and then hands off to
     * the navigator. The subscriptions go into disposables, which onDestroy disposes.
     */
    private fun observeViewModel() {
        disposables.add(viewModel.articleEvents.subscribe { (entry, referrer) ->
            pauseIfPlaying()
            appNavigator.openItemRef(entry, referrer, this, getLoadingIndicator())
        })
        disposables.add(viewModel.imageEvents.subscribe { (src, caption) ->
            pauseIfPlaying()
            appNavigator.showImage(src, caption, this)
        })
        disposables.add(viewModel.imageListEvents.subscribe { (srcs, captions) ->
            pauseIfPlaying()
            appNavigator.showImages(srcs, captions, this)
        })
        disposables.add(viewModel.externalLinkEvents.subscribe { text ->
            pauseIfPlaying()
            appNavigator.openUrl(text!!, this)
        })
    }

    /**
     * If the service is now playing a different item from this list than the one shown, scrolls to
     * that item and sets isSyncingPage, so onPageSelected adopts the service state instead of
     * restarting. Nothing happens while a sync is already pending, when nothing plays, when the
     * item is not in this list or when it is already shown.
     */
    override fun onResume() {
        super.onResume()
        bannerView?.resume()
        if (isSyncingPage) {
            return
        }
        val item = mediaServiceConnection.currentItem() ?: return
        val page = viewModel.items.indexOfFirst { it.globalId() == item.globalId() }
        if (page < 0) {
            return
        } else if (page == binding.content.currentItem) {
            return
        }
        isSyncingPage = true
        // Smooth scroll, unlike the jump in onCreate.
        binding.content.setCurrentItem(page)
    }

    /**
     * Needs a current url. Local playback is paused, then casting starts from the service's
     * position, or from 0 when the position is unknown.
     */
    override fun cast() {
        val url = mediaServiceConnection.currentUrl() ?: return
        val position = mediaServiceConnection.currentPosition() ?: 0L
        pauseIfPlaying()
        castController.castMedia(this, getCurrentContent(), url, position)
    }

    /**
     * CONNECTING hides the local controls, shows the progress bar and sets isCastingActive.
     * NOT_CONNECTED restores the controls and shows the intro overlay on the cast item when one
     * exists. CONNECTED only hides the progress bar and leaves isCastingActive true. Other states
     * are ignored.
     */
    override fun onCastStateChanged(state: Int) {
        when (state) {
            CastState.NOT_CONNECTED -> {
                castMenuItem?.let { castController.showIntroOverlay(this, it) }
                getLoadingIndicator()?.visibility = View.INVISIBLE
                binding.playerControls.root.visibility = View.VISIBLE
                isCastingActive = false
            }

            CastState.CONNECTING -> {
                getLoadingIndicator()?.visibility = View.VISIBLE
                binding.playerControls.root.visibility = View.INVISIBLE
                isCastingActive = true
            }

            CastState.CONNECTED -> {
                getLoadingIndicator()?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Taps are dropped unless the activity is resumed. An UnknownTap toggles the controls, and any
     * other element tap goes to the view model with the current page index.
     */
    override fun onTap(event: ElementTap) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        } else if (event is ElementTap.UnknownTap) {
            toggleControls()
        } else {
            viewModel.onContentEvent(event, binding.content.currentItem)
        }
    }

    /**
     * NONE, FAILED and ERROR start fresh playback of the current page, PLAYING pauses and PAUSING
     * resumes. Any other state, such as PREPARING or READY, does nothing beyond stamping the
     * interaction time.
     */
    private fun togglePlayPause() {
        lastInteractionTime = System.currentTimeMillis()
        when (playbackState) {
            PlaybackState.NONE, PlaybackState.FAILED, PlaybackState.ERROR -> {
                this.startPlayback()
            }

            PlaybackState.PLAYING -> {
                mediaServiceConnection.pause()
            }

            PlaybackState.PAUSING -> {
                mediaServiceConnection.resume()
            }

            else -> {
            }
        }
    }

    /**
     * Toggles only when the state is active, so calling it while stopped never starts playback.
     * When it does toggle, it also stamps lastInteractionTime.
     */
    private fun pauseIfPlaying() {
        if (playbackState.isActive()) {
            togglePlayPause()
        }
    }

    /**
     * Stops first, then hands the service the whole items list with the current page index as the
     * start.
     */
    private fun startPlayback() {
        mediaServiceConnection.stop()
        mediaServiceConnection.play(
            viewModel.source,
            binding.content.currentItem,
            viewModel.items
        )
    }

    private fun cyclePlaybackSpeed() {
        lastInteractionTime = System.currentTimeMillis()
        // Steps by 0.25 and wraps past 2.0 back to 0.5: 1.75 becomes 2.0, and 2.0 becomes 2.25,
        // which wraps to 0.5. The new speed is shown, saved and applied to the service in that
        // order.
        var speed = appSettings.getPlaybackSpeed() + 0.25f
        if (speed > 2.0f) {
            speed = 0.5f
        }
        binding.playerControls.setSpeedLabel(speed)
        appSettings.setPlaybackSpeed(speed)
        mediaServiceConnection.setSpeed(speed)
    }

    /**
     * Runs every 100 ms on the main thread while the timer lives. Ticks are skipped unless the
     * activity is resumed.
     */
    private fun onPlaybackTick() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        val fragment = currentFragment as? PlayerFragment
        // Re-attaches the current PlayerFragment's view whenever it is not the view the service
        // renders to.
        if (fragment != null && fragment.playerView != mediaServiceConnection.playerView) {
            fragment.playerView?.let { mediaServiceConnection.attachPlayerView(it) }
        }
        // Both position and duration must be known, or nothing below runs.
        val position = mediaServiceConnection.currentPosition() ?: return
        val duration = mediaServiceConnection.duration() ?: return
        binding.playerControls.updateProgress(position, duration)
        if (appSettings.isTranscriptTracking()) {
            // Position is in milliseconds and the highlight takes seconds: 12500 ms becomes 12.5.
            highlightAtTime(position / 1000.0f)
        }
        // Auto-hide applies only while playback is active and the setting is on.
        if (playbackState.isActive() && appSettings.isAutoHideControls()) {
            if (duration - position < 2000L) {
                // Bring the controls back shortly before the end
                if (screenMode == ScreenMode.FULLSCREEN) {
                    toggleControls()
                    return
                }
            } else if (screenMode == ScreenMode.NORMAL &&
                System.currentTimeMillis() - lastInteractionTime > 5000L
            ) {
                // In normal mode with more than 5000 ms since the last interaction, the controls
                // hide over a PlayerFragment, or over an ArticleFragment only while it reports
                // isSelecting. Any other page returns without hiding.
                if (currentFragment !is PlayerFragment) {
                    val articleFragment = currentFragment as? ArticleFragment
                    if (articleFragment == null || !articleFragment.isSelecting()) {
                        return
                    }
                }
                hideControls()
            }
        }
    }

    /**
     * Completion and skip-next move one page on, and skip-previous one page back. These states
     * return here, so the controls are not updated for them.
     */
    private fun onPlaybackStateChanged(state: PlaybackState) {
        if (state == PlaybackState.COMPLETING || state == PlaybackState.SKIPPING_TO_NEXT) {
            advanceToNextPage()
            return
        } else if (state == PlaybackState.SKIPPING_TO_PREVIOUS) {
            goToPreviousPage()
            return
        }
        val fragment = currentFragment as? PlayerFragment
        // On a video page, PREPARING disables the play button, shows the fragment's spinner and
        // skips the rest. On other pages PREPARING falls through to applyPlaybackState.
        if (fragment != null) {
            if (fragment.playerView != mediaServiceConnection.playerView) {
                fragment.playerView?.let { mediaServiceConnection.attachPlayerView(it) }
            }
            if (state == PlaybackState.PREPARING) {
                binding.playerControls.playPauseButton.setEnabledWithAlpha(false)
                fragment.progressBar?.visibility = View.VISIBLE
                return
            }
            fragment.progressBar?.visibility = View.GONE
            if (state == PlaybackState.READY) {
                // READY rebuilds the menu, so onCreateOptionsMenu can add the cast button once the
                // service has a url.
                invalidateOptionsMenu()
            }
        }
        binding.playerControls.applyPlaybackState(state)
        if (state == PlaybackState.PLAYING) {
            // startMediaTimer cancels any older timer first, so repeated PLAYING states do not
            // stack timers.
            startMediaTimer()
        }
        // A position saved for the new page is applied once the media is prepared, through
        // onProgressChanged as if the user had dragged, and is then cleared so it applies only
        // once.
        if (state.isPrepared() && pendingSeekPosition > 0) {
            onProgressChanged(
                binding.playerControls.slider,
                pendingSeekPosition,
                true
            )
            pendingSeekPosition = 0
        }
    }

    /**
     * A progress report from the cast side is handled as a user seek, so it moves the local slider
     * and the service position. durationMs is not used.
     */
    override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
        onProgressChanged(binding.playerControls.slider, progressMs.toInt(), true)
    }

    /**
     * Pauses first, then opens the picker with the same source, index and list that startPlayback
     * gives the service. This activity is its listener, so a pick arrives in onItemClick and
     * scrolls the pager.
     */
    private fun showPlaylistPicker() {
        lastInteractionTime = System.currentTimeMillis()
        pauseIfPlaying()
        PlaylistPickerSheet.create(
            viewModel.source!!,
            binding.content.currentItem,
            viewModel.items
        ).also { sheet ->
            sheet.setListener(this)
            sheet.show(supportFragmentManager, "BottomPlaylistFragment")
        }
    }

    /**
     * A signed-out user goes through sign-in first, and the result arrives in the overload below.
     */
    private fun onAddToPlaylist() {
        lastInteractionTime = System.currentTimeMillis()
        pauseIfPlaying()
        if (Session.currentUser() == null) {
            playlistLauncher.launch(SignInResult.ADD_TO_PLAYLIST)
        } else {
            showPlaylistSheet()
        }
    }

    /**
     * Only an ADD_TO_PLAYLIST result continues. Playlists are fetched before the sheet opens. The
     * continuation runs on the UI thread and holds the activity weakly, so it is skipped once the
     * activity is gone. A faulted fetch hides the spinner without showing the sheet.
     */
    private fun onAddToPlaylist(action: SignInResult) {
        if (action == SignInResult.ADD_TO_PLAYLIST) {
            val progressBar = getLoadingIndicator()
            progressBar?.visibility = View.VISIBLE
            WeakReference(this).also { reference ->
                viewModel.contentRepository.fetchMyPlaylists().continueWith({ task ->
                    val activity = reference.get()
                    if (activity != null) {
                        activity.getLoadingIndicator()?.visibility = View.INVISIBLE
                        if (!task.isFaulted) {
                            activity.showPlaylistSheet()
                        }
                    }
                }, Task.UI_THREAD_EXECUTOR)
            }
        }
    }

    private fun showPlaylistSheet() {
        AddToPlaylistSheet.newInstance(getCurrentContent())
            .show(supportFragmentManager, "BottomPlaylistFragment")
    }

    /**
     * Returns the first view with this id anywhere in the pager's view tree, which holds the
     * attached pages, or null.
     */
    private fun getLoadingIndicator(): ProgressBar? {
        return binding.content.findViewById(R.id.progressBar)
    }

    override fun onCastSessionEnded() {
    }

    /**
     * Never on tablets. prepare is called every time, but the ad is shown only when it is already
     * loaded and allowed. Playback is paused right after show is called, and isAdShowing stays
     * true until the close callback runs.
     */
    private fun onInterstitialRequested() {
        if (isTablet) {
            return
        }
        val ad = interstitialAd ?: return
        ad.prepare()
        if (ad.isLoaded()) {
            if (ad.canShow()) {
                isAdShowing = true
                val reference = WeakReference(this)
                ad.show(this) {
                    reference.get()?.isAdShowing = false
                }
                pauseIfPlaying()
            }
        }
    }

    /**
     * Pauses before handing the current item to the navigator.
     */
    private fun requestDownload() {
        lastInteractionTime = System.currentTimeMillis()
        pauseIfPlaying()
        appNavigator.requestDownload(getCurrentContent(), this)
    }

    /**
     * Slider units are milliseconds. Moves 10000 forward, clamped at max: 55000 with a max of
     * 60000 gives 60000.
     */
    private fun seekForward() {
        lastInteractionTime = System.currentTimeMillis()
        var progress = binding.playerControls.slider.progress + 10000
        progress = min(progress, binding.playerControls.slider.max)
        onProgressChanged(binding.playerControls.slider, progress, true)
    }

    /**
     * Moves 5000 back, clamped at 0: 3000 gives 0.
     */
    private fun seekBackward() {
        lastInteractionTime = System.currentTimeMillis()
        val progress = binding.playerControls.slider.progress - 5000
        onProgressChanged(binding.playerControls.slider, max(progress, 0), true)
    }

    /**
     * Slider updates from code arrive with fromUser false and are ignored, so only user drags and
     * the callers here that pass true seek the service.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        lastInteractionTime = System.currentTimeMillis()
        binding.playerControls.updateProgress(progress.toLong())
        mediaServiceConnection.seekTo(progress.toLong())
    }

    /**
     * A downloaded item gets a disabled entry with a grey title; otherwise the entry is enabled
     * with the normal color. Either way the color is a span over the whole title.
     */
    private fun updateDownloadMenuItem(item: MenuItem) {
        if (viewModel.isDownloaded(getCurrentContent())) {
            item.isEnabled = false
            val color = ContextCompat.getColor(this, R.color.menu_text_disabled)
            val title = SpannableString("Downloading...")
            title.setSpan(ForegroundColorSpan(color), 0, title.length, 0)
            item.title = title
            return
        }
        item.isEnabled = true
        val color = ContextCompat.getColor(this, R.color.menu_text)
        val title = SpannableString("Download")
        title.setSpan(ForegroundColorSpan(color), 0, title.length, 0)
        item.title = title
    }

    /**
     * The icon is redrawn right away from the same item, so it shows whatever toggleLike has
     * changed on it by the time toggleLike returns.
     */
    private fun onLikeMenuItem(menuItem: MenuItem) {
        val item = getCurrentContent()
        viewModel.toggleLike(item)
        updateLikeMenuItem(menuItem)
    }

    private fun updateLikeMenuItem(menuItem: MenuItem) {
        val item = getCurrentContent()
        val icon = if (item.isLiked == true) {
            MaterialDesignIconic.Icon.gmi_favorite
        } else {
            MaterialDesignIconic.Icon.gmi_favorite_outline
        }
        val iconDrawable = IconicsDrawable(this, icon).apply { colorRes = R.color.white }.actionBar()
        val likes = item.likeCount
        // A count of 0 or less shows no badge text.
        val count = if (likes > 0) likes.toString() else ""
        menuItem.setIconWithBadge(iconDrawable, count)
    }

    private fun showReaderSettings() {
        if (playbackState.isActive()) {
            togglePlayPause()
        }
        ReaderSettingsDialogFragment().also { sheet ->
            sheet.listener = this
            // show can throw after the activity's state has been saved. Any exception is
            // swallowed, and the sheet then does not appear.
            try {
                sheet.show(supportFragmentManager, "reader_settings_fragment")
            } catch (e: Exception) {
                // ignored
            }
        }
    }

    private fun shareContent() {
        if (playbackState.isActive()) {
            togglePlayPause()
        }
        // If the item yields no share intent, nothing is started.
        val intent = getCurrentContent().createShareIntent() ?: return
        startActivity(intent)
    }

    /**
     * Flips between the two screen modes and counts the tap as an interaction for auto-hide.
     */
    private fun toggleControls() {
        lastInteractionTime = System.currentTimeMillis()
        if (screenMode == ScreenMode.NORMAL) {
            hideControls()
        } else {
            showControls()
        }
    }

    /**
     * Duration defaults to 300 ms. Everything slides back to its laid-out position and the
     * controls fade in.
     */
    private fun showControls(duration: Long = 300L) {
        if (screenMode == ScreenMode.NORMAL) {
            return
        }
        binding.appBar.animate().translationY(0F).setDuration(duration).start()
        binding.playerControls.root.animate().alpha(1F).translationY(0F).setDuration(duration)
            .start()
        bannerView?.view()?.animate()?.translationY(0F)?.setDuration(duration)?.start()
        screenMode = ScreenMode.NORMAL
    }

    /**
     * The app bar slides up by its own height, and the controls slide down by theirs while fading
     * out.
     */
    private fun hideControls(duration: Long = 300L) {
        if (screenMode == ScreenMode.FULLSCREEN) {
            return
        }
        binding.appBar.animate().translationY((-binding.appBar.height).toFloat())
            .setDuration(duration).start()
        binding.playerControls.root.animate().alpha(0F)
            .translationY(binding.playerControls.root.height.toFloat()).setDuration(duration)
            .start()
        // The banner view moves with the bar it is anchored to in loadBannerView. Above the
        // controls for articles, it drops by the controls' height. Below the app bar for videos,
        // it rises by the bar's height.
        var translationY = 0F
        val content = getCurrentContent()
        if (content is Article) {
            translationY += binding.playerControls.root.height.toFloat()
        } else if (content is Video) {
            translationY += -binding.appBar.height.toFloat()
        }
        bannerView?.view()?.animate()?.translationY(translationY)?.setDuration(duration)?.start()
        screenMode = ScreenMode.FULLSCREEN
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    /**
     * Ticks stop while the user drags, so the timer does not move the slider under the finger.
     * onStopTrackingTouch restarts them.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        mediaTimer?.cancel()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        lastInteractionTime = System.currentTimeMillis()
        startMediaTimer()
    }

    /**
     * Stores the slider value in the current page's own position, so a page left during playback
     * keeps its place.
     */
    private fun storeFragmentPosition() {
        val progress = binding.playerControls.slider.progress
        val fragment = currentFragment
        if (fragment is ArticleFragment) {
            fragment.seekTo(progress)
            return
        }
        if (fragment is PlayerFragment) {
            fragment.setPosition(progress)
        }
    }

    /**
     * Returns 0 for any other fragment or when none is attached. The value becomes
     * pendingSeekPosition, where 0 means no seek.
     */
    private fun getCurrentFragmentPosition(): Int {
        val fragment = currentFragment
        if (fragment is ArticleFragment) {
            return fragment.currentPosition()
        }
        if (fragment is PlayerFragment) {
            return fragment.getPosition()
        }
        return 0
    }

    /**
     * On the last page it wraps to page 0 only in PLAYLIST mode; otherwise the pager stays put.
     */
    private fun advanceToNextPage() {
        val page = binding.content.currentItem
        if (page < viewModel.items.size - 1) {
            scrollToPageDelayed(page + 1)
            return
        }
        if (appSettings.playbackMode() === AppSettings.PlaybackMode.PLAYLIST) {
            scrollToPageDelayed(0)
        }
    }

    /**
     * There is no backward wrap, so page 0 stays.
     */
    private fun goToPreviousPage() {
        val page = binding.content.currentItem
        if (page <= 0) {
            return
        }
        scrollToPageDelayed(page - 1)
    }

    /**
     * The controls come back at once and the scroll follows 1000 ms later on the UI thread. The
     * pager is held weakly, so a destroyed activity's pager is not scrolled.
     */
    private fun scrollToPageDelayed(page: Int) {
        showControls()
        WeakReference(binding.content).also { reference ->
            val delay = Task.delay(1000)
            delay.continueWith({
                val pager = reference.get()
                if (pager != null) {
                    pager.setCurrentItem(page)
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    private fun highlightAtTime(time: Float) {
        // Only article pages have text to highlight.
        val fragment = currentFragment as? ArticleFragment ?: return
        // The visible band runs from below the toolbar, which is 0 in fullscreen, to the top of
        // the banner view. Without one, it ends at the controls' top in normal mode or the root's
        // bottom in fullscreen.
        val yOffset = if (screenMode == ScreenMode.NORMAL) {
            binding.toolbarLayout.toolbar.measuredHeight
        } else {
            0
        }
        val bottom = bannerView?.view()?.top
            ?: if (screenMode == ScreenMode.NORMAL) {
                binding.playerControls.root.top
            } else {
                binding.rootLayout.bottom
            }
        fragment.highlightText(
            time,
            yOffset,
            bottom
        )
    }

    @Synchronized
    private fun loadBannerView() {
        // The previous view is destroyed before the new one is added, so only one banner view is
        // ever attached.
        bannerView?.destroy()
        // The anchor rules must match the offsets in hideControls. Otherwise the banner view would
        // move away from the bar it sits on.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        val content = getCurrentContent()
        if (content is Article) {
            params.addRule(RelativeLayout.ABOVE, R.id.playerControls)
        } else if (content is Video) {
            params.addRule(RelativeLayout.BELOW, R.id.appBar)
        }
        // The banner's unit comes from the current item's label. onPageSelected compares it with
        // adUnit to decide whether to call this.
        val url = viewModel.getItemLabel(binding.content.currentItem)
        val view = BannerAdView(url, this)
        binding.rootLayout.addView(view.view(), params)
        // Loading starts after the view is attached and before it is stored in bannerView.
        view.load(Session.adRequest(this))
        bannerView = view
    }

    /**
     * The pager index is used directly, so an empty items list makes this throw.
     */
    private fun getCurrentContent(): ContentItem {
        return viewModel.items[binding.content.currentItem]
    }

    /**
     * position is used as a pager index as given, so it must be a valid index into
     * viewModel.items.
     */
    override fun onItemClick(view: View, position: Int, item: ContentItem) {
        binding.content.setCurrentItem(position)
    }

    /**
     * Applies to every attached ArticleFragment, not only the visible one, so neighbouring pages
     * already match when swiped in.
     */
    override fun onTextSizeChanged(fontSize: Int) {
        supportFragmentManager.fragments.forEach { fragment ->
            (fragment as? ArticleFragment)?.applyTextSize(fontSize)
        }
    }

    /**
     * forEach is inline, so a null value returns from onBackgroundChanged at the first article
     * fragment and leaves every fragment unchanged.
     */
    override fun onBackgroundChanged(value: String?) {
        supportFragmentManager.fragments.forEach { fragment ->
            (fragment as? ArticleFragment)?.applyBackground(value ?: return)
        }
    }

    /**
     * The selection arrives asynchronously. The action mode is dismissed first, and only non-empty
     * text is copied to the clipboard.
     */
    private fun requestSelectedText() {
        val fragment = currentFragment as? ArticleFragment ?: return
        fragment.requestSelectedText { selectedText ->
            val mode = actionMode
            if (mode != null) {
                AndroidUtils.dismiss(mode)
            }
            if (selectedText.isNotEmpty()) {
                AndroidUtils.copyToClipboard(this, selectedText)
            }
        }
    }

    /**
     * Pauses first. The callback holds the activity weakly, so a reply that arrives after it is
     * destroyed is dropped.
     */
    private fun requestTranslation() {
        if (playbackState.isActive()) {
            togglePlayPause()
        }
        val fragment = currentFragment as? ArticleFragment ?: return
        WeakReference(this).also { reference ->
            fragment.requestSelectedText { selectedText ->
                reference.get()?.translateText(selectedText)
            }
        }
    }

    /**
     * Dismisses the selection menu even when the text turns out to be empty.
     */
    private fun translateText(text: String) {
        val mode = actionMode
        if (mode != null) {
            AndroidUtils.dismiss(mode)
        }
        if (text.isEmpty()) {
            return
        }
        // Replaces literal "\n" sequences with spaces
        val cleanText = Regex("(\\\\n)+").replace(text, " ")
        // Speech runs only when onCreate created the helper; translation runs either way.
        textToSpeech?.speak(cleanText, appSettings.textToSpeechRate())
        Translator.translate(this, cleanText, appSettings.translationLanguage())
    }

    /**
     * In UNKNOWN, the first scroll decides who owns the gesture. A horizontal lead over 20 px
     * hands it to the pager and replays the down event so the pager can start a drag: dx 30 and dy
     * 5 gives 25, so VIEW_PAGER. Otherwise the content keeps it. In WEB_VIEW, distanceY is the
     * previous position minus the current one, so a finger moving up by more than 50 px hides the
     * controls, and moving down by more than 50 px shows them. Returning false leaves the event
     * unconsumed.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        when (touchState) {
            TouchState.VIEW_PAGER -> {
            }

            TouchState.UNKNOWN -> {
                val dx = abs(distanceX)
                val dy = abs(distanceY)
                if (dx - dy > 20.0f) {
                    touchState = TouchState.VIEW_PAGER
                    binding.content.isUserInputEnabled = true
                    if (e1 != null) binding.content.dispatchTouchEvent(e1)
                } else {
                    touchState = TouchState.WEB_VIEW
                }
            }

            TouchState.WEB_VIEW -> {
                when {
                    distanceY > 50.0f -> {
                        hideControls()
                    }

                    distanceY < -50.0f -> {
                        showControls()
                    }
                }
            }
        }
        return false
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onShowPress(e: MotionEvent) {
    }

    /**
     * While casting, swipes are disabled and the state is VIEW_PAGER, so onScroll does nothing. On
     * a non-video page with a text selection in progress, swipes are disabled and the state stays
     * UNKNOWN, so onScroll can still hand a horizontal drag to the pager. Otherwise the pager
     * takes input.
     */
    override fun onDown(e: MotionEvent): Boolean {
        touchState = TouchState.UNKNOWN
        if (isCastingActive) {
            binding.content.isUserInputEnabled = false
            touchState = TouchState.VIEW_PAGER
        } else {
            if (getCurrentContent() !is Video) {
                val fragment = currentFragment as? ArticleFragment
                if (fragment != null && fragment.isSelecting()) {
                    binding.content.isUserInputEnabled = false
                    touchState = TouchState.UNKNOWN
                    return false
                }
            }
            binding.content.isUserInputEnabled = true
            touchState = TouchState.VIEW_PAGER
        }
        return false
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return true
    }

    /**
     * Clearing the field lets the next onActionModeStarted adopt a new mode.
     */
    override fun onSupportActionModeFinished(mode: androidx.appcompat.view.ActionMode) {
        actionMode = null
        super.onSupportActionModeFinished(mode)
    }

    /**
     * Only the first mode is adopted and given the custom menu. While one is stored, later modes
     * go straight to super.
     */
    override fun onActionModeStarted(mode: ActionMode) {
        if (actionMode == null) {
            actionMode = mode
            setupActionModeMenu(mode.menu)
            mode.invalidateContentRect()
        }
        super.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        actionMode = null
        super.onActionModeFinished(mode)
    }

    private fun setupActionModeMenu(menu: Menu) {
        // A selection menu that opens within 1000 ms of a tracked interaction is dismissed instead
        // of set up.
        if (System.currentTimeMillis() - lastInteractionTime < 1000L) {
            AndroidUtils.dismiss(actionMode)
            actionMode = null
            return
        }
        menu.clear()
        menuInflater.inflate(R.menu.action_mode, menu)
        menu.findItem(R.id.translate)?.apply {
            icon = IconicsDrawable(this@ContentsViewerActivity, MaterialDesignIconic.Icon.gmi_translate)
                .apply { colorRes = R.color.white }.actionBar()
            setOnMenuItemClickListener { handleActionModeItem(it) }
        }
        menu.findItem(R.id.copy)?.apply {
            icon = IconicsDrawable(this@ContentsViewerActivity, MaterialDesignIconic.Icon.gmi_copy)
                .apply { colorRes = R.color.white }.actionBar()
            setOnMenuItemClickListener { handleActionModeItem(it) }
        }
    }

    /**
     * Returns true for every click, including the dismiss branch.
     */
    private fun handleActionModeItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.copy -> {
                requestSelectedText()
            }

            R.id.translate -> {
                requestTranslation()
            }

            else -> {
                AndroidUtils.dismiss(actionMode)
            }
        }
        return true
    }

    /**
     * The menu depends on the current page type. A page of neither type inflates nothing but still
     * goes through the styling below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when (getCurrentContent()) {
            is Article -> {
                menuInflater.inflate(R.menu.activity_article_viewer, menu)
            }

            is Video -> {
                menuInflater.inflate(R.menu.activity_video_viewer, menu)
            }
        }
        menu.tintIcons()
        menu.findItem(R.id.reader_settings)?.apply {
            icon = IconicsDrawable(this@ContentsViewerActivity, MaterialDesignIconic.Icon.gmi_tune)
                .apply { colorRes = R.color.white }.actionBar()
        }
        menu.findItem(R.id.like)?.apply {
            icon = IconicsDrawable(this@ContentsViewerActivity, MaterialDesignIconic.Icon.gmi_favorite_outline)
                .apply { colorRes = R.color.white }.actionBar()
        }
        menu.findItem(R.id.add_to_playlist)?.styleActionItem(8)
        menu.findItem(R.id.download)?.styleActionItem(8)
        menu.findItem(R.id.share)?.styleActionItem(8)

        // The cast button appears only on video pages once the service has a url. Setup failures
        // are swallowed and leave castMenuItem as it was.
        if (getCurrentContent() is Video && mediaServiceConnection.currentUrl() != null) {
            try {
                CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.cast)
                castMenuItem = menu.findItem(R.id.cast)
                castMenuItem?.actionView?.setOnClickListener { pauseIfPlaying() }
            } catch (e: Exception) {
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector only observes: its result is discarded, and every event still goes through
        // the normal dispatch.
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns true for every id, including unknown ones, so no item reaches super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.add_to_playlist -> {
                onAddToPlaylist()
            }

            R.id.download -> {
                requestDownload()
            }

            R.id.like -> {
                onLikeMenuItem(item)
            }

            R.id.reader_settings -> {
                showReaderSettings()
            }

            R.id.share -> {
                shareContent()
            }
        }
        return true
    }

    /**
     * Like and download states are refreshed each time the menu is prepared, which
     * invalidateOptionsMenu triggers on page changes and on READY.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.like)?.let { item -> updateLikeMenuItem(item) }
        menu.findItem(R.id.download)?.let { item -> updateDownloadMenuItem(item) }
        return true
    }

    /**
     * Fires at once and then every 100 ms on a background thread named MediaTimer. A cancelled
     * Timer cannot schedule again, so a new one is built each time.
     */
    private fun startMediaTimer() {
        mediaTimer?.cancel()
        mediaTimer = Timer("MediaTimer")
        mediaTimer?.schedule(MediaTimerTask(WeakReference(this)), 0L, 100L)
    }

    /**
     * The adapter and page callback are dropped before the rest of the teardown, so no page
     * selection runs while timers, ads, speech, cast and subscriptions are released.
     */
    override fun onDestroy() {
        mediaServiceConnection.detachPlayerView()
        binding.content.unregisterOnPageChangeCallback(pageListener)
        binding.content.adapter = null
        binding.playerControls.clearListeners()
        mediaTimer?.cancel()
        mediaTimer = null
        bannerView?.destroy()
        bannerView = null
        textToSpeech?.shutdown()
        castController.release(this)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The item count reads viewModel.items on every call. Articles get this activity as reader
     * listener, videos get a click handler that toggles the controls, and any other item gets an
     * empty Fragment.
     */
    inner class PageAdapter : FragmentStateAdapter(this@ContentsViewerActivity) {
        override fun getItemCount(): Int {
            return viewModel.items.size
        }

        override fun createFragment(position: Int): Fragment {
            val content = viewModel.items[position]
            return when {
                content is Article -> ArticleFragment.newInstance(content).also { fragment ->
                    fragment.readerListener = this@ContentsViewerActivity
                }

                content is Video -> {
                    PlayerFragment.create().also { fragment ->
                        fragment.setClickListener { toggleControls() }
                    }
                }

                else -> Fragment()
            }
        }
    }

    /**
     * Each scroll state change and each selection counts as an interaction for auto-hide.
     */
    inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            lastInteractionTime = System.currentTimeMillis()
            when (state) {
                // A drag that starts during playback pauses it, seeks the fragment to the slider
                // position and sets isPlaybackPending. If the page changes, onPageSelected sees the
                // flag, starts playback and clears it, so the IDLE branch does nothing. If the
                // drag settles back on the same page, onPageSelected does not run and IDLE resumes
                // playback.
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    hideControls()
                    if (playbackState.isActive()) {
                        togglePlayPause()
                        storeFragmentPosition()
                        isPlaybackPending = true
                    }
                }

                ViewPager2.SCROLL_STATE_IDLE -> {
                    showControls()
                    if (isPlaybackPending && !playbackState.isActive()) {
                        togglePlayPause()
                    }
                    isPlaybackPending = false
                }
            }
        }

        /**
         * The old timer is stopped, then the title, controls and menu are reset for the new item,
         * and an interstitial may be shown before playback is decided.
         */
        override fun onPageSelected(position: Int) {
            lastInteractionTime = System.currentTimeMillis()
            mediaTimer?.cancel()
            val content = getCurrentContent()
            supportActionBar?.title = content.title
            // The duration is in seconds and the controls take milliseconds: 90 becomes 90000.
            binding.playerControls.resetControls(content.duration * 1000, appSettings.getPlaybackSpeed())
            invalidateOptionsMenu()
            onInterstitialRequested()
            when {
                content is Article -> {
                    binding.applyThemeBackground()
                    this@ContentsViewerActivity.attachToArticle()
                    Analytics.logScreen("ArticleViewer")
                }

                content is Video -> {
                    binding.applyDimBackground()
                    this@ContentsViewerActivity.attachToVideo()
                    Analytics.logScreen("VideoViewer")
                }
            }
            // There are three outcomes. A synced page adopts the service's position and state,
            // reported as PAUSING while an ad is up. A pending play starts playback unless an ad
            // is showing. Anything else stops the service.
            if (isSyncingPage) {
                mediaServiceConnection.currentPosition()?.let { currentPosition ->
                    binding.playerControls.updateProgress(currentPosition)
                }
                onPlaybackStateChanged(
                    if (isAdShowing) PlaybackState.PAUSING
                    else this@ContentsViewerActivity.playbackState
                )
            } else if (!isAdShowing && isPlaybackPending) {
                startPlayback()
            } else {
                mediaServiceConnection.stop()
            }
            // Both flags are one-shot and are cleared on every selection.
            isSyncingPage = false
            isPlaybackPending = false
            // Read after playback is decided, so onPlaybackStateChanged can seek to it once the
            // new media is prepared.
            pendingSeekPosition = getCurrentFragmentPosition()
            WeakReference(this@ContentsViewerActivity).also { reference ->
                val delay = Task.delay(3000)
                // After 3000 ms, the view and history are recorded only if the same item is still
                // current, so pages swiped past quickly are not counted.
                delay.continueWith {
                    if (reference.get()?.getCurrentContent() == content) {
                        viewModel.trackView(content)
                        viewModel.recordHistoryInBackground(content)
                    }
                }
            }
            // On phones, the banner view is rebuilt only when the new page's url differs from the
            // loaded one.
            if (!isTablet) {
                val url = bannerView?.adUnit()
                // A null bannerView gives a null unit, which differs from any non-null label, so
                // the first selection on a phone loads a banner.
                if (url != viewModel.getItemLabel(position)) {
                    loadBannerView()
                }
            }
        }
    }
}
