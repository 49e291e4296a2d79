/*
 * Shows one article in a WebView and controls its audio through AudioPlayerServiceConnection.
 * onCreate reads the article from the intent, builds the view model, sets up the WebView with a
 * JavaScript bridge, wires the player buttons and observes the connection's playbackState
 * LiveData. Each state goes through onPlayerStateChanged, which can enable the controls, start a
 * 100 ms progress timer, or open the next playlist item after a delay. Delayed work uses bolts
 * Task.delay with continuations that hold only a WeakReference to this activity and run on the UI
 * thread. Text selection gets its own translate and copy menu, and the service is disconnected
 * when switching items or finishing.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.ActionMode
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import bolts.Task
import butterknife.BindView
import butterknife.ButterKnife
import app.analytics.Referrer
import app.links.MediaCollection
import app.links.createShareIntent
import app.media.ElementTap
import app.reader.FullscreenChromeClient
import app.util.AndroidUtils
import app.util.SelectionUtil
import app.util.TextUtil
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.mikepenz.iconics.utils.actionBar
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.icon
import core.Session
import extensions.setIconWithBadge
import media.TextToSpeechHelper
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer
import javax.inject.Inject
import kotlin.math.min
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerServiceConnection
import views.BannerAdView
import vn.dalrarix.sdk.util.TextUtils
import vn.dalrarix.sdk.utils.TranslateUtils

class ArticleViewerActivity :
    Hilt_ArticleViewerActivity<ArticleViewModel>(),
    View.OnTouchListener,
    GestureDetector.OnGestureListener,
    ReaderSettingsDialog.SettingsListener,
    SeekBar.OnSeekBarChangeListener {
    /**
     * ButterKnife.bind in onCreate fills these views, so reading them before that call throws for
     * an uninitialized lateinit.
     */
    @BindView(R.id.main_container)
    lateinit var mainContainer: RelativeLayout
    @BindView(R.id.webView)
    lateinit var webView: WebView
    @BindView(R.id.fullscreen_container)
    lateinit var fullscreenContainer: FrameLayout
    /**
     * onDestroy sets this to null, and onTouch then falls back to performClick.
     */
    private var gestureDetector: GestureDetector? = null
    /**
     * Holds either a platform ActionMode on API 23 and above or an AppCompat ActionMode below it,
     * so the type is Any. Only the first mode is captured while this is null. The finish callbacks
     * reset it.
     */
    private var actionMode: Any? = null

    /**
     * Builds the ArticleViewModel factory from the article, its collection info and its start
     * index read from the intent.
     */
    @Inject
    lateinit var viewModelFactoryProvider: ArticleViewModelFactory.ViewModelFactoryProvider

    /**
     * Shared link to the audio service: it supplies the playbackState LiveData, the current
     * article and the player, and it issues play, pause, resume and disconnect.
     */
    @Inject
    lateinit var audioPlayerServiceConnection: AudioPlayerServiceConnection

    /**
     * The banner is centred horizontally and placed above playerControls. It copies their current
     * translationY so that it moves with them if they are shifted. Loading starts at once, and
     * callers keep the result in bannerView.
     */
    private fun attachBannerView(): BannerAdView {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.playerControls)
        val view = BannerAdView(viewModel.bannerAdUnit(), this)
        mainContainer.addView(view.view(), layoutParams)
        view.view().translationY = playerControls.translationY
        view.load(Session.adRequest(this))

        return view
    }

    /**
     * Created in onCreate only when the setting enables it. While it is null, spoken output of
     * selections is skipped.
     */
    private var textToSpeech: TextToSpeechHelper? = null

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_viewer)
        unbinder = ButterKnife.bind(this)
        if (appSettings.isTextToSpeechEnabled()) {
            textToSpeech = TextToSpeechHelper(applicationContext)
        }
        val article = intent.getSerializableExtra("article") as? Article
        if (article != null) {
            val referrer = intent.getSerializableExtra("referrer") as? Referrer
            val info = intent.getSerializableExtra("collectionInfo") as? MediaCollection
            // -1 means the article was not opened at a position in a collection.
            val initialIndex = intent.getIntExtra("collectionPos", -1)

            val factory = viewModelFactoryProvider.create(article, info, initialIndex)
            viewModel = ViewModelProvider(this, factory)[ArticleViewModel::class.java]
            observeViewModel()

            super.initViews()

            supportActionBar?.let {
                it.title = TextUtils.formatTitle(article.title ?: "")
            }
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.setOnTouchListener(this)
            webView.settings.javaScriptEnabled = true
            // The name must match what the page's script calls and what onDestroy removes.
            webView.addJavascriptInterface(JavascriptBridge(), "nativeEventHandler")
            webView.webChromeClient = FullscreenChromeClient(webView)
            loadContent()
            gestureDetector = GestureDetector(applicationContext, this)

            playerPlayPause.setOnClickListener {
                // Play or pause the track
                togglePlayback()
            }
            playerSlider.setOnSeekBarChangeListener(this)
            playerReplay5.setOnClickListener {
                seekBackward()
            }
            playerPlaylist.setOnClickListener {
                dimControls()
            }
            playerPlayPrev.setOnClickListener {
                // Previous and next are worked out from collectionPos as read in onCreate. For
                // example, position 4 asks for items 3 and 5.
                playItemAt(initialIndex - 1)
            }
            playerPlayNext.setOnClickListener {
                playItemAt(initialIndex + 1)
            }
            updateSpeedLabel(appSettings.playbackSpeed, true)
            playerPlaySpeed.setOnClickListener {
                cyclePlaybackSpeed()
            }
            playerDuration.text = TextUtil.formatDuration(article.duration.toLong())
            playerPlayPause.animation = null
            // The play button works only with a positive duration and a non-empty audio URL. An
            // article with 0 seconds or no URL leaves it disabled.
            val hasPlayableAudio = article.duration > 0 &&
                !article.audio.isNullOrEmpty()
            playerPlayPause.isEnabled = hasPlayableAudio

            // The observer is tied to this activity's lifecycle, so it gets states only while the
            // activity is active.
            audioPlayerServiceConnection.playbackState.observe(
                this,
                Observer { state ->
                    onPlayerStateChanged(state)
                }
            )

            // If the service is already playing this same article, the slider, its label and the
            // icon are restored from the live player and the timer restarts. A different article
            // causes a disconnect.
            val current = audioPlayerServiceConnection.currentArticle
            if (current != null) {
                if (current.articleId == article.articleId) {
                    playerSlider.isEnabled = true
                    playerSlider.alpha = 1f
                    playerReplay5.isEnabled = true
                    playerReplay5.alpha = 1f
                    audioPlayerServiceConnection.player?.let { player ->
                        playerSlider.max = player.duration
                        playerSlider.progress = player.currentPosition
                        // currentPosition is in milliseconds. For example, 65000 becomes 65
                        // seconds for formatDuration.
                        playerProgress.text = TextUtil.formatDuration(player.currentPosition / 1000L)
                        updatePlayIcon()
                    }
                    startProgressTimer()
                } else {
                    audioPlayerServiceConnection.disconnect()
                }
            }
            // Only phones get the banner and the interstitial.
            if (!isTablet) {
                bannerView = attachBannerView()
                val ad = interstitialAd
                if (ad != null) {
                    ad.prepare()
                    // If audio is playing, it is paused before the ad is shown.
                    if (ad.isLoaded() && ad.canShow()) {
                        // Toggling while PLAYING pauses playback. In any other state the toggle is
                        // skipped so that the ad does not start audio.
                        if (playbackState() == AudioPlayerService.PlaybackStatus.PLAYING) {
                            togglePlayback()
                        }
                        ad.show(this) {}
                    }
                }
            }

            // When opened from a collection, start playback after 3s, or skip to the next article if there is no audio
            if (info != null) {
                // The weak reference lets a finished activity be collected. Once it is collected,
                // the delayed continuation does nothing.
                val weakActivity = WeakReference(this)
                if (article.audio.isNullOrEmpty()) {
                    // The SKIPPING_TO_NEXT state this feeds in goes to playNextArticle, so an
                    // article with no audio moves on by itself after 3 seconds.
                    Task.delay(3000).continueWith(
                        SkipNextContinuation(weakActivity),
                        Task.UI_THREAD_EXECUTOR
                    )
                } else Task.delay(3000).continueWith(
                    PlaybackToggleContinuation(weakActivity),
                    Task.UI_THREAD_EXECUTOR
                )
            }

            viewModel.onArticleOpened()
            viewModel.trackReferrer(referrer)
        }
    }

    /**
     * The banner is rebuilt on each configuration change this activity handles itself. The old
     * view is removed and destroyed, then a new one is attached with fresh layout parameters.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Tablets never get the banner, so there is nothing to rebuild.
        if (isTablet) return

        // Re-attach the floating view
        if (bannerView != null) {
            val view = bannerView!!.view()
            mainContainer.removeView(view)
        }
        if (bannerView != null) bannerView!!.destroy()
        bannerView = attachBannerView()
    }

    /**
     * The WebView is torn down in a set order. First its chrome client, touch listener and bridge
     * are cleared and it is detached from its parent. Only then is it destroyed. Speech is shut
     * down before super.onDestroy.
     */
    override fun onDestroy() {
        gestureDetector = null
        webView.webChromeClient = null
        (webView.parent as ViewGroup).removeView(webView)
        webView.setOnTouchListener(null)
        webView.removeJavascriptInterface("nativeEventHandler")
        webView.removeAllViews()
        webView.destroy()
        if (bannerView != null) {
            val view = bannerView!!.view()
            mainContainer.removeView(view)
        }
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    /**
     * Media-button intents are ignored here. Any other new intent delivered to this activity
     * toggles playback.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == "android.intent.action.MEDIA_BUTTON") return
        togglePlayback()
    }

    /**
     * showProgress must come before the load starts. ViewerRefreshContinuation hides the progress
     * view again when the view model's load task finishes.
     */
    private fun loadContent() {
        showProgress()
        val weakActivity = WeakReference(this)
        // The continuation hides the progress view, so it runs on the UI thread.
        viewModel.loadInto(webView).continueWith(
            ViewerRefreshContinuation(weakActivity), Task.UI_THREAD_EXECUTOR
        )
    }

    /**
     * The selection is read from the WebView asynchronously. The callback closes the action mode,
     * skips an empty selection, and copies the text, using it as both the clip label and the
     * content.
     */
    private fun setupCopyCallback() {
        SelectionUtil.getSelectedText(webView) { value: String ->
            val mode = actionMode
            if (mode != null) AndroidUtils.dismiss(mode)
            if (value.isEmpty()) return@getSelectedText
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(value, value)
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * Although it backs the share item, this method speaks the selection when text-to-speech
     * exists and sends it to translation.
     */
    private fun setupShareCallback() {
        SelectionUtil.getSelectedText(webView) { value: String ->
            // close the ActionMode
            if (actionMode != null) AndroidUtils.dismiss(actionMode)
            if (value.isEmpty()) return@getSelectedText
            // The regex matches the literal two characters backslash and n. A run of them becomes
            // one space, so "a\n\nb" written as escaped text becomes "a b".
            val toSpeech = value.replace("(\\\\n)+".toRegex(), " ")
            textToSpeech?.speak(toSpeech, appSettings.textToSpeechRate())
            // On API 23 and above, when in-place translation is available, useTranslateApp chooses
            // between translating in place and opening the translator. In every other case the
            // translator opens with the target language.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                TranslateUtils.canTranslateInPlace(this)
            ) {
                if (appSettings.useTranslateApp) {
                    TranslateUtils.translateInPlace(this, toSpeech)
                } else {
                    TranslateUtils.openTranslator(this, TranslateUtils.targetLanguage(this), toSpeech)
                }
            } else {
                TranslateUtils.openTranslator(this, TranslateUtils.targetLanguage(this), toSpeech)
            }
        }
    }

    /**
     * Share and copy close the action mode themselves once the selection arrives. Any other item
     * closes it at once.
     */
    private fun dispatchMenuItem(item: MenuItem) {
        when (item.itemId) {
            R.id.action_share -> setupShareCallback()
            R.id.action_copy -> setupCopyCallback()
            else -> {
                // close the ActionMode
                AndroidUtils.dismiss(actionMode)
            }
        }
    }

    /**
     * The updated article is pushed to appGlobal.itemUpdates after the toggle, so subscribers
     * receive the new like state and count.
     */
    private fun onLikeSelected(item: MenuItem) {
        viewModel.toggleLike()
        updateLikeIcon(item)
        appGlobal.itemUpdates.onNext(viewModel.article)
    }

    /**
     * Does nothing without audio. NONE starts playback: with the playlist when playlistInfo is set
     * and index is 0 or more, otherwise as a single article with null and -1. PLAYING pauses and
     * PAUSED resumes. CONNECTING, SKIPPING_TO_NEXT, or no value yet, leaves playback unchanged.
     */
    internal fun togglePlayback() {
        if (viewModel.article.audio.isNullOrEmpty()) return
        if (playbackState() == AudioPlayerService.PlaybackStatus.NONE) {
            when {
                viewModel.playlistInfo != null && viewModel.index >= 0 -> {
                    audioPlayerServiceConnection.playArticle(
                        viewModel.article,
                        viewModel.playlist,
                        viewModel.index
                    )
                }
                else -> {
                    audioPlayerServiceConnection.playArticle(viewModel.article, null, -1)
                }
            }
        } else if (playbackState() == AudioPlayerService.PlaybackStatus.PLAYING) {
            audioPlayerServiceConnection.pause()
        } else if (playbackState() == AudioPlayerService.PlaybackStatus.PAUSED) {
            audioPlayerServiceConnection.resume()
        }
    }

    /**
     * Steps by 0.25 and wraps past 2 back to 0.5: 1.75 becomes 2.0, and 2.0 becomes 2.25, which
     * wraps to 0.5. The label and the saved setting always change. The live player is changed only
     * if it is prepared and PLAYING or PAUSED. Errors from setting the speed are ignored, and the
     * saved value stays.
     */
    private fun cyclePlaybackSpeed() {
        val current = appSettings.playbackSpeed
        var next = current + 0.25f
        if (next > 2) next = 0.5f

        updateSpeedLabel(next, true)
        appSettings.playbackSpeed = next
        val player = audioPlayerServiceConnection.player
        if (player == null || !player.isPrepared) return
        if (playbackState() == AudioPlayerService.PlaybackStatus.PLAYING ||
            playbackState() == AudioPlayerService.PlaybackStatus.PAUSED
        ) try {
            player.playbackParams = player.playbackParams.setSpeed(next)
            // Setting the speed starts a paused player, so it is paused again.
            if (playbackState() == AudioPlayerService.PlaybackStatus.PAUSED) player.pause()
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Called both by the LiveData observer and by SkipNextContinuation with a made-up
     * SKIPPING_TO_NEXT. CONNECTING and other states only refresh the icon, which reads the current
     * LiveData value rather than state.
     */
    internal fun onPlayerStateChanged(state: AudioPlayerService.PlaybackStatus) {
        when (state) {
            AudioPlayerService.PlaybackStatus.PLAYING -> showPlaybackControls()
            AudioPlayerService.PlaybackStatus.PAUSED -> updateProgress()
            AudioPlayerService.PlaybackStatus.NONE -> resetPlayback()
            AudioPlayerService.PlaybackStatus.SKIPPING_TO_NEXT -> playNextArticle()
            else -> {}
        }
        updatePlayIcon()
    }

    /**
     * Fades fragmentView to 38% opacity over 300 ms, then shows the controls.
     */
    private fun dimControls() {
        fragmentView
            .animate()
            .alpha(0.38f)
            .setDuration(300L)
            .start()
        showControls()
    }

    /**
     * Jumps back 5 seconds, with a floor at 0: 12000 ms gives 7000, and 3200 gives 0. Setting the
     * slider here does not seek a second time, because onProgressChanged ignores changes that did
     * not come from the user. A missing player throws, and that error is swallowed.
     */
    private fun seekBackward() {
        val player = audioPlayerServiceConnection.player
        try {
            val next = Math.max(player!!.currentPosition - 5000, 0)
            player.seekTo(next)
            playerSlider.progress = next
            playerProgress.text = TextUtil.formatDuration(next / 1000L)
        } catch (exc: Exception) {
            // Ignore
        }
    }

    /**
     * Any exception from show, such as showing after state has been saved, is swallowed, and no
     * dialog appears.
     */
    private fun showReaderSettings() {
        val dialog = ReaderSettingsDialog()
        dialog.setListener(this)
        try {
            dialog.show(supportFragmentManager, "reader_settings_fragment")
        } catch (exc: Exception) {
            // ignore
        }
    }

    private fun shareArticle() {
        // Nothing happens when the article cannot build a share intent.
        val intent = viewModel.article.createShareIntent() ?: return
        startActivityForResult(intent, 64207)
    }

    /**
     * Passes the time in seconds plus the visible band as fractions of the WebView height. The top
     * is the toolbar height in NORMAL mode, otherwise 0. The bottom is the banner's top, or the
     * controls' top in NORMAL mode, otherwise webView.bottom. For example, toolbar 140, controls
     * at 1190 and height 1400 give 0.1 and 0.85. Locale.US keeps '.' as the decimal separator, so
     * the JavaScript can parse the numbers.
     */
    private fun highlightAtTime(time: Float) {
        val topOfToolbar =
            if (screenMode == ScreenMode.NORMAL) toolbar.measuredHeight else 0
        var bottomOfPlayer = webView.bottom
        if (bannerView != null)
            bottomOfPlayer = bannerView!!.view().top
        else if (screenMode == ScreenMode.NORMAL)
            bottomOfPlayer = playerControls.top
        val js = String.format(
            Locale.US,
            "highlightTextWithTime(%f, %f, %f)",
            time,
            1.0f * topOfToolbar / webView.height,
            1.0f * bottomOfPlayer / webView.height
        )
        // evaluateJavascript exists only from KitKat on, so older versions run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:$js")
        } else {
            webView.evaluateJavascript(js, null)
        }
    }

    /**
     * Opens the next item only if the playlist is non-empty and hasNext is true. The progress view
     * shows for 1 second, and then ArticleOpenContinuation hides it and calls playItemAt with
     * index + 1. At the last item, only the controls are shown.
     */
    private fun playNextArticle() {
        updateProgress()
        if (!viewModel.playlist.isEmpty()) {
            showControls()
            if (viewModel.hasNext()) {
                val newIndex = viewModel.index + 1
                showProgress()
                progressBar.visibility = View.VISIBLE
                val weakActivity = WeakReference(this)
                Task.delay(1000).continueWith(
                    ArticleOpenContinuation(weakActivity, newIndex),
                    Task.UI_THREAD_EXECUTOR
                )
            }
        }
    }

    /**
     * Cancelling the timer stops the 100 ms updates. Only the slider goes back to 0, and the time
     * labels keep their text.
     */
    private fun resetPlayback() {
        if (progressTimer != null) progressTimer!!.cancel()
        progressTimer = null
        playerSlider.progress = 0
    }

    /**
     * Enables the slider and the 5-second replay button at full opacity, then starts the timer,
     * which is needed for progress to move.
     */
    private fun showPlaybackControls() {
        playerSlider.isEnabled = true
        playerSlider.alpha = 1f
        playerReplay5.isEnabled = true
        playerReplay5.alpha = 1f
        startProgressTimer()
    }

    /**
     * Null until the LiveData has received its first value.
     */
    private fun playbackState(): AudioPlayerService.PlaybackStatus? = audioPlayerServiceConnection.playbackState.value

    /**
     * Also called from ArticleOpenContinuation. The service is disconnected after
     * super.playItemAt.
     */
    public override fun playItemAt(index: Int) {
        super.playItemAt(index)

        // Disconnect service upon switching to new article
        audioPlayerServiceConnection.disconnect()
    }

    /**
     * Disconnects from the service before the activity finishes.
     */
    override fun finish() {
        // Disconnect service upon finishing
        audioPlayerServiceConnection.disconnect()
        super.finish()
    }

    /**
     * Clears whatever the selection menu held and inflates this screen's menu. The share item gets
     * a translate icon. Both items go to dispatchMenuItem and return true, so the click is
     * consumed.
     */
    private fun setupMenuIcons(menu: Menu) {
        menu.clear()
        menuInflater.inflate(R.menu.menu_viewer_action_mode, menu)

        // Setup menu icons
        var item = menu.findItem(R.id.action_share)
        var drawable = IconicsDrawable(this)
        drawable.icon(MaterialDesignIconic.Icon.gmi_translate)
        drawable.colorRes = R.color.white_primary
        drawable.actionBar()
        item.icon = drawable
        item.setOnMenuItemClickListener { menuItem: MenuItem ->
            dispatchMenuItem(
                menuItem
            )
            true
        }
        item = menu.findItem(R.id.action_copy)
        drawable = IconicsDrawable(this)
        drawable.icon(MaterialDesignIconic.Icon.gmi_copy)
        drawable.colorRes = R.color.white_primary
        drawable.actionBar()
        item.icon = drawable
        item.setOnMenuItemClickListener { menuItem: MenuItem ->
            dispatchMenuItem(
                menuItem
            )
            true
        }
    }

    /**
     * On API 23 and above the platform's action mode is the one used for selection. Only the first
     * one is taken over while actionMode is null.
     */
    override fun onActionModeStarted(mode: ActionMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && actionMode == null) {
            actionMode = mode
            setupMenuIcons(mode.menu)
        }
        super.onActionModeStarted(mode)
    }

    /**
     * Below API 23 the AppCompat action mode is captured instead, under the same null check.
     */
    override fun onSupportActionModeStarted(mode: androidx.appcompat.view.ActionMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (actionMode == null) {
                actionMode = mode
                setupMenuIcons(mode.menu)
            }
        }
        super.onSupportActionModeStarted(mode)
    }

    /**
     * Resetting the field lets the next selection capture its mode again.
     */
    override fun onActionModeFinished(mode: ActionMode) {
        actionMode = null
        super.onActionModeFinished(mode)
    }

    override fun onSupportActionModeFinished(mode: androidx.appcompat.view.ActionMode) {
        actionMode = null
        super.onSupportActionModeFinished(mode)
    }

    /**
     * Tints the settings and share icons white for the action bar before the menu is handed to
     * super.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_article_detail, menu)
        val item = menu.findItem(R.id.settingsMenuItem)
        val drawable = IconicsDrawable(this)
        drawable.icon(MaterialDesignIconic.Icon.gmi_tune)
        drawable.colorRes = R.color.white_primary
        drawable.actionBar()
        item.icon = drawable
        val shareItem = menu.findItem(R.id.shareMenuItem)
        val shareDrawable = IconicsDrawable(this)
        shareDrawable.icon(MaterialDesignIconic.Icon.gmi_share)
        shareDrawable.colorRes = R.color.white_primary
        shareDrawable.actionBar()
        shareItem.icon = shareDrawable
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The like item may be missing from the menu, so its icon is refreshed only when findItem
     * finds it. Returning true keeps the menu shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_like)
        if (item != null) updateLikeIcon(item)
        return true
    }

    /**
     * The heart is filled only when isLiked is true, so null counts as not liked. The badge shows
     * the count when it is above 0, for example "12", and is empty otherwise.
     */
    private fun updateLikeIcon(item: MenuItem) {
        var icon = MaterialDesignIconic.Icon.gmi_favorite_outline
        if (viewModel.article.isLiked == true) icon = MaterialDesignIconic.Icon.gmi_favorite
        val drawable = IconicsDrawable(this)
        drawable.icon(icon)
        drawable.colorRes = R.color.white_primary
        drawable.actionBar()
        val likeCount = viewModel.article.likeCount
        val likeCountLabel = if (likeCount > 0) {
            likeCount.toString()
        } else {
            ""
        }
        item.setIconWithBadge(drawable, likeCountLabel)
    }

    /**
     * While the bottom list is visible and fully in place (translationY is 0), back enters
     * fullscreen instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (bottomRecyclerView.visibility == View.VISIBLE &&
            bottomRecyclerView.translationY.toInt() == 0
        ) {
            enterFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every item also goes to super, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.shareMenuItem -> shareArticle()
            R.id.action_like -> onLikeSelected(item)
            R.id.settingsMenuItem -> showReaderSettings()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Passes WebView touches to the gesture detector. Once onDestroy has cleared it, touches turn
     * into performClick.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val detector = gestureDetector
        return detector?.onTouchEvent(event) ?: view.performClick()
    }

    override fun onDown(motionEvent: MotionEvent): Boolean = false
    override fun onFling(
        motionEvent: MotionEvent?,
        motionEvent1: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean = false
    override fun onLongPress(motionEvent: MotionEvent) {}
    override fun onShowPress(motionEvent: MotionEvent) {}
    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean = false
    /**
     * distanceY is the previous Y minus the current Y for this scroll step. A step above 50 px
     * enters fullscreen, and one below -50 px exits it. Smaller steps do nothing, and returning
     * false lets the WebView keep scrolling.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // vuốt xuống
        if (distanceY > 50) {
            enterFullscreen()
        } else if (distanceY < -50) {
            // vuốt lên
            exitFullscreen()
        }
        return false
    }

    /**
     * Only user drags seek the player. The timer's own progress updates every 100 ms would
     * otherwise feed back into seekTo().
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        try {
            val player = audioPlayerServiceConnection.player
            // The slider's max is player.duration, so progress is already in milliseconds for
            // seekTo.
            player?.seekTo(progress)
        } catch (exc: Exception) {
            /* Ignore exception */
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * The style string is placed inside a quoted JavaScript argument for the page's setBackground.
     */
    override fun onBackgroundChanged(style: String) {
        webView.loadUrl("javascript:setBackground('$style')")
    }

    override fun onTextSizeChanged(textSize: Int) {
        // The size is sent as a percentage, so 120 becomes setTextSize('120%').
        webView.loadUrl("javascript:setTextSize('$textSize%')")
    }

    /**
     * Runs every 100 ms from the timer. It returns early unless the activity is resumed, a player
     * exists and the state is PLAYING. The slider's max is set again on each tick. Errors from
     * reading the player are ignored.
     */
    internal fun updateProgress() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val player = audioPlayerServiceConnection.player ?: return
        if (playbackState() != AudioPlayerService.PlaybackStatus.PLAYING) {
            return
        }
        playerSlider.max = player.duration
        try {
            playerSlider.progress = player.currentPosition
            playerDuration.text = TextUtil.formatDuration(player.duration / 1000L)
            // Caps the shown position at the article duration. With a duration of 300 and a
            // position of 301400, 301 is capped to 300.
            val current = min(viewModel.article.duration, player.currentPosition / 1000)
            playerProgress.text = TextUtil.formatDuration(current.toLong())
            if (appSettings.transcriptTracking) {
                // The position goes in seconds as a float, so 65400 ms is 65.4.
                highlightAtTime(player.currentPosition / 1000.0f)
            }
        } catch (e: Exception) {
            // Do nothing
        }
    }

    /**
     * Cancels any earlier timer first, so only one runs. The first tick is immediate and later
     * ones come every 100 ms. The task posts to the UI thread because Timer runs on its own
     * thread.
     */
    private fun startProgressTimer() {
        if (progressTimer != null) progressTimer!!.cancel()
        progressTimer = Timer("MediaTimer")
        val weakActivity = WeakReference(this)
        progressTimer!!.schedule(ProgressTimerTask(weakActivity), 0, 100)
    }

    /**
     * The icon comes from the current LiveData value. PLAYING shows pause. CONNECTING hides the
     * button behind a spinner. Any other state shows play, and no value yet leaves it unchanged.
     */
    private fun updatePlayIcon() {
        if (playbackState() == null) return
        when (playbackState()) {
            AudioPlayerService.PlaybackStatus.PLAYING -> {
                playerPlayPause.setImageResource(R.drawable.baseline_pause_24)
                playerPlayPause.visibility = View.VISIBLE
                playerProgressBar.visibility = View.INVISIBLE
            }
            AudioPlayerService.PlaybackStatus.CONNECTING -> {
                playerPlayPause.visibility = View.INVISIBLE
                playerProgressBar.visibility = View.VISIBLE
            }
            else -> {
                playerPlayPause.setImageResource(R.drawable.baseline_play_arrow_24)
                playerPlayPause.visibility = View.VISIBLE
                playerProgressBar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The page's script calls onEvent on a WebView background thread, so the work is moved to the
     * UI thread. Events that arrive while the activity is not resumed are dropped.
     */
    inner class JavascriptBridge {
        @JavascriptInterface
        fun onEvent(type: String?, data: String?) {
            runOnUiThread {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    val webViewEvent = ElementTap.parse(type, data)
                    // A tap on the page's body toggles fullscreen.
                    if (webViewEvent is ElementTap.UnknownTap) {
                        toggleFullscreen()
                    } else {
                        viewModel.handleWebViewEvent(webViewEvent)
                    }
                }
            }
        }
    }
}
