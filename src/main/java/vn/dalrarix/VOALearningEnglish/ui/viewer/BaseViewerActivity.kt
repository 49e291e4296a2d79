/*
 * Base activity for viewer screens. It shows a player control bar, a horizontal list of related
 * items and an optional banner ad, and subclasses supply the PlayerViewModel type and the playback
 * behaviour. The subclass must assign the lateinit dependencies and bind the views before
 * initViews, observeViewModel or onDestroy run, because each of these touches them without checks.
 * screenMode is the shared state that enterFullscreen, exitFullscreen and showControls move
 * between. findAnchorView reads the banner's layout rules to decide which bar the banner slides
 * with, and the RxJava subscriptions live in disposables until onDestroy.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.BindView
import butterknife.Unbinder
import com.airbnb.epoxy.EpoxyRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.iconics.view.IconicsTextView
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Timer
import ads.InterstitialAdController
import app.analytics.Referrer
import app.di.AppGlobal
import app.di.AppNavigator
import app.di.AppSettings
import app.media.ContentItem
import core.Session
import views.BannerAdView
import vn.dalrarix.VOALearningEnglish.R

/**
 * Abstract base for viewer screens with a player control bar and a list of related items.
 * Subclasses provide the player behaviour and layout specifics.
 */
abstract class BaseViewerActivity<VM : PlayerViewModel> : AppCompatActivity(), RelatedItemModels.ItemClickListener {

    /** Screen modes for fullscreen toggling. */
    enum class ScreenMode { NORMAL, FULLSCREEN }

    // ── Dependencies ──────────────────────────────────────────────────────────
    lateinit var appSettings: AppSettings
    lateinit var appGlobal: AppGlobal
    /**
     * Read by initViews, onItemClick, showControls, bindRelatedModels and observeViewModel, so it
     * must be assigned before any of them is called.
     */
    lateinit var viewModel: VM
    lateinit var interstitialAd: InterstitialAdController
    lateinit var appNavigator: AppNavigator
    /**
     * onDestroy calls unbind on this without a check, so it must be assigned by then.
     */
    lateinit var unbinder: Unbinder

    // ── Views ─────────────────────────────────────────────────────────────────
    @BindView(R.id.rootView)
    lateinit var rootView: RelativeLayout

    /**
     * Only touched by enterFullscreen, which animates its alpha to 1; nothing in this class lowers
     * it.
     */
    @BindView(R.id.fragmentView)
    lateinit var fragmentView: View

    @BindView(R.id.appbar)
    lateinit var appbar: AppBarLayout

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.playerControls)
    lateinit var playerControls: LinearLayout

    @BindView(R.id.playerSlider)
    lateinit var playerSlider: SeekBar

    @BindView(R.id.playerPlayPrev)
    lateinit var playerPlayPrev: ImageView

    @BindView(R.id.playerPlayPause)
    lateinit var playerPlayPause: ImageView

    @BindView(R.id.playerPlayNext)
    lateinit var playerPlayNext: ImageView

    @BindView(R.id.playerPlaySpeed)
    lateinit var playerPlaySpeed: TextView

    @BindView(R.id.playerPlaylist)
    lateinit var playerPlaylist: IconicsImageView

    @BindView(R.id.playerReplay5)
    lateinit var playerReplay5: IconicsTextView

    @BindView(R.id.playerProgress)
    lateinit var playerProgress: TextView

    @BindView(R.id.playerDuration)
    lateinit var playerDuration: TextView

    @BindView(R.id.playerProgressBar)
    lateinit var playerProgressBar: CircularProgressBar

    @BindView(R.id.bottomRecyclerView)
    lateinit var bottomRecyclerView: EpoxyRecyclerView

    @BindView(R.id.progress_bar)
    lateinit var progressBar: ProgressBar

    // ── State ─────────────────────────────────────────────────────────────────
    protected var bannerView: BannerAdView? = null
    /**
     * Changed only inside this class: enterFullscreen sets FULLSCREEN, while exitFullscreen and
     * the fullscreen branch of showControls set NORMAL.
     */
    protected var screenMode: ScreenMode = ScreenMode.NORMAL
        private set
    protected var isTablet = false
        private set
    /**
     * While true, onItemClick ignores every tap on a related item.
     */
    protected var isLocked = false
    /**
     * This class never starts a timer; it only cancels and clears whatever is stored here in
     * onDestroy.
     */
    protected var progressTimer: Timer? = null

    /**
     * Collects the subscriptions made in observeViewModel so that onDestroy can end them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTablet = Session.isTablet(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Clearing the listeners drops their references to this activity when it is destroyed.
        playerPlayPause.setOnClickListener(null)
        playerReplay5.setOnClickListener(null)
        playerPlaylist.setOnClickListener(null)
        playerPlayPrev.setOnClickListener(null)
        playerPlayNext.setOnClickListener(null)
        playerPlaySpeed.setOnClickListener(null)
        playerSlider.setOnSeekBarChangeListener(null)
        bottomRecyclerView.clear()
        bannerView?.destroy()
        // Nulling the banner makes any later bannerView?.pause()/resume() a no-op.
        bannerView = null
        progressTimer?.cancel()
        progressTimer = null
        // Unbinding comes after every view access above, because those views are released by it.
        unbinder.unbind()
        disposables.dispose()
    }

    public override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    public override fun onResume() {
        super.onResume()
        bannerView?.resume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, so any menu item other than home is reported as handled
        // without doing anything.
        if (item.itemId == android.R.id.home) finish()
        return true
    }

    // ── RelatedItemModels.ItemClickListener ───────────────────────────────────
    override fun onItemClick(view: View, position: Int, item: ContentItem) {
        if (isLocked) return
        // Without a collection, the item opens through the navigator instead of playing in this screen.
        if (viewModel.currentCollection() == null) {
            appNavigator.openContent(
                item,
                null,
                Referrer("related", viewModel.getArticle().globalId()),
                this
            )
            return
        }
        // Example: with currentIndex 2, a tap at position 2 enters fullscreen, and a tap at
        // position 4 calls playItemAt(4).
        if (position != viewModel.currentIndex()) {
            // Play different item in the list
            playItemAt(position)
        } else {
            // Same item selected: switch to fullscreen mode
            enterFullscreen()
        }
    }

    // ── Internal view helpers ─────────────────────────────────────────────────

    protected fun initViews() {
        toolbar.setNavigationIcon(R.drawable.md_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        // An alpha of 0.38 marks a disabled control. Everything starts disabled, and only the
        // playlist, previous and next buttons can be re-enabled below; the slider and replay
        // buttons stay disabled here.
        playerPlayPrev.isEnabled = false
        playerPlayPrev.alpha = 0.38f
        playerPlayNext.isEnabled = false
        playerPlayNext.alpha = 0.38f
        playerSlider.isEnabled = false
        playerSlider.alpha = 0.38f
        playerSlider.progress = 0
        playerReplay5.isEnabled = false
        playerReplay5.alpha = 0.38f
        playerPlaylist.isEnabled = false
        playerPlaylist.alpha = 0.38f

        // Bottom list
        bottomRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bottomRecyclerView.setHasFixedSize(true)

        // With no related items the list gets no models and all of these controls stay disabled.
        if (viewModel.relatedItems().isNotEmpty()) {
            bindRelatedModels()
            playerPlaylist.isEnabled = true
            playerPlaylist.alpha = 1f
            if (viewModel.hasPrevious()) {
                playerPlayPrev.isEnabled = true
                playerPlayPrev.alpha = 1f
            }
            if (viewModel.hasNext()) {
                playerPlayNext.isEnabled = true
                playerPlayNext.alpha = 1f
            }
        }
    }

    /** Returns the view that the player content should currently sit above. */
    private fun findAnchorView(): View? {
        // The result is null when there is no banner or when its params are not RelativeLayout
        // params.
        val player = bannerView ?: return null
        val params = player.view().layoutParams as? RelativeLayout.LayoutParams ?: return null
        // The rules array is indexed by verb constants, so the size check guards the index. The
        // ABOVE rule on playerControls is checked before the BELOW rule on appbar.
        if (params.rules.size > RelativeLayout.ABOVE && params.rules[RelativeLayout.ABOVE] == R.id.playerControls)
            return playerControls
        if (params.rules.size > RelativeLayout.BELOW && params.rules[RelativeLayout.BELOW] == R.id.appbar)
            return appbar
        return null
    }

    protected fun bindRelatedModels() {
        val items = viewModel.relatedItems()
        // Each model gets this activity as its click listener, which routes taps back to
        // onItemClick.
        val models = items.map { item ->
            RelatedItemModels.create(item, this, viewModel.playlistSource())
        }
        bottomRecyclerView.setModels(models)
    }

    protected fun showControls() {
        bottomRecyclerView.visibility = View.VISIBLE
        // The list is first pushed down by its own height and then slides back to 0 over 300 ms.
        bottomRecyclerView.translationY = bottomRecyclerView.height.toFloat()
        bottomRecyclerView.animate().translationY(0f).setDuration(300).start()

        val anchor = findAnchorView()
        when (screenMode) {
            ScreenMode.NORMAL -> {
                // In NORMAL mode the controls jump off by their height without animation. A banner
                // anchored above them moves by controls height minus list height, for example 120
                // − 300 = −180 px, which is 180 px up.
                playerControls.translationY = playerControls.height.toFloat()
                if (anchor === playerControls)
                    bannerView?.view()?.animate()?.translationY((playerControls.height - bottomRecyclerView.height).toFloat())?.setDuration(300)?.start()
            }
            ScreenMode.FULLSCREEN -> {
                // This branch returns the appbar and a banner below it to 0 and sets NORMAL
                // directly, without calling exitFullscreen, so playerControls keep their current
                // offset.
                appbar.animate().translationY(0f).setDuration(300).start()
                if (anchor === appbar)
                    bannerView?.view()?.animate()?.translationY(0f)?.setDuration(300)?.start()
                screenMode = ScreenMode.NORMAL
            }
        }

        // Scrolls only when there is a collection and a non-negative index.
        if (viewModel.currentCollection() != null && viewModel.currentIndex() >= 0)
            bottomRecyclerView.scrollToPosition(viewModel.currentIndex())
    }

    @SuppressLint("SetTextI18n")
    protected fun updateSpeedLabel(speed: Float, hasProduct: Boolean) {
        // The number uses Kotlin's Float formatting, so 1.5 gives "1.5x" and 1.0 gives "1.0x".
        playerPlaySpeed.text = "${speed}x"
        playerPlaySpeed.alpha = if (hasProduct) 1f else 0.38f
    }

    fun showProgress() { progressBar.visibility = View.VISIBLE }
    fun hideProgress() { progressBar.visibility = View.GONE }

    fun enterFullscreen() {
        // The guard makes repeated calls no-ops and keeps the animations from being stacked.
        if (screenMode == ScreenMode.FULLSCREEN) return
        // Each bar slides out by its own height: the appbar moves up, and the controls and the
        // list move down.
        appbar.animate().translationY(-appbar.height.toFloat()).setDuration(300).start()
        playerControls.animate().translationY(playerControls.height.toFloat()).setDuration(300).start()
        bottomRecyclerView.animate().translationY(bottomRecyclerView.height.toFloat()).setDuration(300).start()
        fragmentView.animate().alpha(1f).setDuration(300).start()
        val anchor = findAnchorView()
        // The banner follows the bar it is anchored to, or stays where it is when there is no
        // anchor.
        when (anchor) {
            // A non-null anchor implies bannerView is non-null, because findAnchorView returns
            // null without it.
            playerControls -> bannerView!!.view().animate().translationY(playerControls.height.toFloat()).setDuration(300).start()
            appbar         -> bannerView!!.view().animate().translationY(-appbar.height.toFloat()).setDuration(300).start()
            else           -> Unit
        }
        screenMode = ScreenMode.FULLSCREEN
    }

    fun exitFullscreen() {
        if (screenMode == ScreenMode.NORMAL) return
        appbar.animate().translationY(0f).setDuration(300).start()
        playerControls.animate().translationY(0f).setDuration(300).start()
        // The banner is reset to 0 whatever its anchor is. The bottom list is not brought back
        // here; showControls does that.
        bannerView?.view()?.animate()?.translationY(0f)?.setDuration(300)?.start()
        screenMode = ScreenMode.NORMAL
    }

    open fun toggleFullscreen() {
        if (screenMode == ScreenMode.NORMAL) enterFullscreen() else exitFullscreen()
    }

    protected open fun playItemAt(position: Int) {
        // Returns quietly when there is no collection.
        val collection = viewModel.currentCollection() ?: return
        // Returns quietly when there is no collection or the position is out of range.
        val item = viewModel.relatedItems().getOrNull(position) ?: return
        // This opens a new screen with the collection as its referrer and then finishes this one,
        // so changing items replaces the activity rather than playing in place.
        appNavigator.openContent(item, collection, collection.asReferrer(), this)
        finish()
    }

    /** Observes ViewModel observable fields and dispatches side-effects. */
    protected fun observeViewModel() {
        // Each stream's pair is handed to the navigator as first and second. The subscription
        // stays in disposables until onDestroy.
        disposables.add(viewModel.itemClicks().subscribe { pair ->
            appNavigator.openItemRef(pair.first, pair.second, this, progressBar)
        })
        disposables.add(viewModel.imageRequests().subscribe { pair ->
            appNavigator.showImage(pair.first, pair.second, this)
        })
        disposables.add(viewModel.imageListRequests().subscribe { pair ->
            appNavigator.showImages(pair.first, pair.second, this)
        })
        disposables.add(viewModel.openUrlRequests().subscribe { url ->
            appNavigator.openUrl(url, this)
        })
    }

    protected fun updateBottomPadding() {
        // This width is 0 before layout, which makes flexWidth 0 and leaves only paddingPx on each
        // side.
        val screenWidth = rootView.width
        val itemWidthPx = resources.getDimensionPixelSize(R.dimen.grid_30_5)
        val paddingPx   = resources.getDimensionPixelSize(R.dimen.grid_30)
        val itemCount   = viewModel.relatedItems().size
        // Example: 2 items of 300 px with 20 px padding give 600 + 3 × 40 = 720. On a 1080 px
        // root, flexWidth is (1080 − 720) / 2 = 180, so the left and right padding is 200 px.
        val itemsTotal  = itemCount * itemWidthPx + (itemCount + 1) * paddingPx * 2
        // Clamping at 0 keeps the padding at paddingPx when the items are wider than the screen,
        // which stops it from going negative.
        val flexWidth   = maxOf(0, (screenWidth - itemsTotal) / 2)
        val ePaddingLeft = flexWidth + paddingPx
        bottomRecyclerView.setPadding(ePaddingLeft, paddingPx, ePaddingLeft, paddingPx)
    }
}
