/*
 * Runs the home screen: a bottom navigation bar that switches among four tab fragments, a mini
 * player strip, and the routing of launch intents, notification intents and Branch deep links to
 * content screens. onCreate adds every tab fragment once and hides all but articles, so later tab
 * changes only hide and show them. It also subscribes to app-wide event streams, which onDestroy
 * disposes. Launch handling runs from both onCreate and onNewIntent. The Branch session started in
 * onStart reports to onInitFinished, which passes the link through handleDeepLinkResult to
 * openDeepLink.
 */
package vn.dalrarix.VOALearningEnglish.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.analytics.Analytics
import app.analytics.Referrer
import app.collection.CollectionService
import app.collection2.PlaylistFragment
import app.di.AppGlobal
import app.di.AppLaunchGate
import app.di.AppNavigator
import app.links.MediaCollection
import app.links.fromPath
import app.logging.AppLogger
import app.media.ContentItem
import app.media.ItemRef
import app.notice.NoticeManager
import app.playlists.PlaylistsFragment
import app.util.AndroidUtils
import app.util.NetworkUtils
import com.google.android.material.navigation.NavigationBarView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.parse.ParseUser
import dagger.hilt.android.AndroidEntryPoint
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Date
import javax.inject.Inject
import org.json.JSONObject
import ui.home.ProgramListFragment
import viewbinding.BottomNavBinding
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(),
    NavigationBarView.OnItemSelectedListener,
    Branch.BranchReferralInitListener,
    MiniPlayerFragment.MiniPlayerListener {

    lateinit var binding: BottomNavBinding
    @Inject lateinit var collectionService: CollectionService
    @Inject lateinit var appGlobal: AppGlobal
    @Inject lateinit var mediaServiceConnection: MediaServiceConnection
    @Inject lateinit var appNavigator: AppNavigator
    /**
     * Becomes true once NoticeManager reports a notice was shown, so later ACTION_MAIN intents to
     * this same instance skip the notice; it is a plain field, so a recreated activity starts at
     * false again.
     */
    var trialNoticeShown = false
    /**
     * Holds the three event subscriptions made in onCreate so they can all be disposed together in
     * onDestroy.
     */
    val disposables = CompositeDisposable()

    /**
     * Created once per activity instance, keyed by bottom-nav menu id; the same fragments are
     * added in onCreate, toggled in onNavigationItemSelected and padded in updateContentPadding.
     */
    val fragmentsByItemId = mapOf(
        R.id.navigation_articles to PlaylistFragment.newInstance(
            MediaCollection.PROGRAMS.getValue(-100)
        ),
        R.id.navigation_videos to PlaylistFragment.newInstance(
            MediaCollection.PROGRAMS.getValue(-200)
        ),
        R.id.navigation_programs to ProgramListFragment(),
        R.id.navigation_favorites to PlaylistsFragment()
    )
    val miniPlayerFragment = MiniPlayerFragment()

    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * as the Activity Result API requires; the result is only logged.
     */
    val permissionLauncher = this@HomeActivity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        AppLogger.log("request permission result, isGranted = $isGranted")
    }

    // this event is triggered whenever we change the item in bottom navigation menu
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The listener runs before the bar changes its selection, so selectedItemId still holds
        // the old tab here; this is also how the current fragment is found below.
        if (item.itemId == binding.bottomNav.selectedItemId) {
            // just jump out if the selected item is the same
            return true
        }
        // change the title of the app bar
        supportActionBar?.setTitle(item.title.toString())

        // hide the current inner fragment and show the new one
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val current = fragmentsByItemId[binding.bottomNav.selectedItemId]

        // Both fragments were added in onCreate, so switching tabs only flips visibility and keeps
        // each tab's state alive.
        current?.let { fragmentTransaction.hide(it) }
        fragmentsByItemId[item.itemId]?.let {
            fragmentTransaction.show(it)
        }
        fragmentTransaction.commit()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is in place before any view is inflated.
        setTheme(R.style.Theme_VOALearning)
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Setup the main layout
        binding = BottomNavBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.emptyState.toolbar)
        AndroidUtils.applyInsetsToViews(binding.root, binding.appBar, binding.bottomNav)

        // listen for the event of bottom navigation menu. Note that this must be done after the
        // member "binding" is initialized
        binding.bottomNav.setOnItemSelectedListener(this)

        // Setting up the app bar
        supportActionBar?.setTitle(getString(R.string.app_name))

        // Each fragment is added in its own transaction, tagged with its menu id; only the
        // articles fragment stays visible as the starting tab.
        for ((id, fragment) in fragmentsByItemId) {
            val ft = supportFragmentManager.beginTransaction()
                .add(R.id.fragment, fragment, id.toString())
            if (id != R.id.navigation_articles) {
                ft.hide(fragment)
            }
            ft.commit()
        }

        // MiniPlayer fragment
        supportFragmentManager.beginTransaction()
            .add(R.id.secondary_fragment, miniPlayerFragment)
            .commit()
        // Set after the add so onClosed and onExpanded reach this activity.
        miniPlayerFragment.listener = this

        // subscribe events
        disposables.add(
            appGlobal.videoEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item -> showItemTitle(this, item) }, { })
        )
        disposables.add(
            appGlobal.playlistEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item -> showPlayerScreen(this, item) }, { })
        )
        disposables.add(
            appGlobal.miniPlayerUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showMiniPlayer() }, { })
        )

        // On API 33 and above this asks for notification permission at most once per launch,
        // through permissionLauncher.
        requestNotificationPermission()

        // Check if current user is going to expire
        this.checkTrialExpired()

        // Initiate the Notice Manager
        NoticeManager.initialize(this)

        handleLaunchIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // setIntent() is critical here. Otherwise, the future intent obtained by getIntent()
        // will be the old intent
        setIntent(intent);
        handleLaunchIntent()
    }

    /**
     * Returns silently when the intent carries no item or no referrer; collectionInfo may be null
     * and is passed on as is.
     */
    fun handleNotificationIntent() {
        val item = getItemFromIntent(intent) ?: return
        // API 33 adds a typed getSerializableExtra; older versions use the untyped call with a
        // safe cast, so a wrong type yields null.
        val referrer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("referrer", Referrer::class.java)
        } else {
            intent.getSerializableExtra("referrer") as? Referrer
        } ?: return
        val collectionInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("collectionInfo", MediaCollection::class.java)
        } else {
            intent.getSerializableExtra("collectionInfo") as? MediaCollection
        }
        if (item is Article)
            // Setting selectedItemId in code also calls onNavigationItemSelected, so the tab and
            // the title change before the content opens.
            binding.bottomNav.selectedItemId = R.id.navigation_articles
        else if (item is Video)
            binding.bottomNav.selectedItemId = R.id.navigation_videos

        // log analytics event
        if (referrer.source == "notification") {
            (item as? Article)?.let {
                Analytics.logEvent("article", it.articleId.toString(), it.title ?: "")
            }
            (item as? Video)?.let {
                Analytics.logEvent("video", it.videoId.toString(), it.title ?: "")
            }
        }

        appNavigator.openContent(item, collectionInfo, referrer, this)
    }

    fun handleLaunchIntent() {
        // Intents with this custom action go only to notification handling and skip everything
        // below, including the media service call.
        if (intent.action == "vn.dalrarix.intent.action.CONTENT") {
            handleNotificationIntent()
            return
        }
        mediaServiceConnection.play()
        val action = intent.action
        // On a plain launch, a shown trial-expiry dialog or the absence of the Play Store stops
        // before the notice step.
        if (action == null || action == Intent.ACTION_MAIN) {
            if (checkTrialExpired())
                return
            if (!AndroidUtils.isPlayStoreInstalled(this))
                return
            if (!trialNoticeShown) {
                trialNoticeShown = NoticeManager.maybeShowNotice(this)
            }
        }
        // A VIEW intent re-initialises the Branch session so the new link is read; the progress
        // bar stays visible until handleDeepLinkResult hides it.
        if (action == Intent.ACTION_VIEW) {
            binding.progressBar.visibility = View.VISIBLE;
            Branch.sessionBuilder(this)
                .withCallback(this)
                .reInit()
            return
        }
    }

    override fun onStart() {
        super.onStart()

        // Starts the Branch session with the current intent's data; Branch reports back through
        // onInitFinished.
        Branch.sessionBuilder(this).withCallback(this)
            .withData(intent?.data)
            .init()

        // Rechecks mini player visibility each time the activity becomes visible.
        showMiniPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops all three event subscriptions so none of them calls back into a destroyed
        // activity.
        disposables.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_options, menu)

        // search icon
        val searchMenu: MenuItem = menu.findItem(R.id.menu_search)
        // Builds the search icon as a tinted vector drawable instead of a resource image.
        val searchIcon = IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_search)
            .apply {
                colorRes = R.color.menu_icon_tint
                sizeDp = 22
                paddingDp = 1
            }
        searchMenu.icon = searchIcon
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            R.id.menu_search -> appNavigator.openSearch(this)
            R.id.menu_settings -> appNavigator.openMenu(null, this)
        }
        // Returns true for every item, including ids not matched above.
        return true
    }

    override fun onInitFinished(ref: JSONObject?, error: BranchError?) {
        // The Branch error is ignored; a null ref only hides the progress bar. runOnUiThread makes
        // sure the view changes happen on the main thread.
        this.runOnUiThread { handleDeepLinkResult(this, ref) }
    }

    /**
     * Ignores links unless the activity is at least RESUMED and AppLaunchGate allows the referrer.
     * Program links only switch tabs, and playlist links open the favorites tab and the playlist.
     * Article and video links switch tabs and then open the item only when the id parses as a
     * positive integer, so an id such as "abc" or "0" changes the tab but opens nothing.
     */
    fun openDeepLink(referrer: String) {
        if (
            !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
            !AppLaunchGate.isDeepLinkAllowed(referrer)
        ) {
            return
        }
        val path = NetworkUtils.getPath(referrer) ?: return
        val ref = ItemRef.fromPath(path) ?: return
        if (ref.type == ItemRef.DeepLinkType.PROGRAM) {
            selectTabForCategory(ref.id)
            return
        }
        if (ref.type == ItemRef.DeepLinkType.PLAYLIST) {
            binding.bottomNav.selectedItemId = R.id.navigation_favorites
            appNavigator.openPlaylist(ref.id, this, binding.progressBar)
            return
        }
        if (ref.type == ItemRef.DeepLinkType.ARTICLE)
            binding.bottomNav.selectedItemId = R.id.navigation_articles
        else if (ref.type == ItemRef.DeepLinkType.VIDEO)
            binding.bottomNav.selectedItemId = R.id.navigation_videos
        val referrerObj = Referrer("deep_link", referrer)
        if ((ref.id.toIntOrNull() ?: 0) > 0)
            appNavigator.openItemRef(ref, referrerObj, this, binding.progressBar)
    }

    /**
     * Always hides the progress bar first; org.json's optString returns an empty string for a
     * missing key, so a link without a canonical URL does nothing further.
     */
    fun handleDeepLinkResult(activity: HomeActivity, ref: JSONObject?) {
        binding.progressBar.visibility = View.INVISIBLE
        val linkString = ref?.optString("\$canonical_url")
        if (linkString != null && linkString.isNotEmpty()) {
            activity.openDeepLink(linkString)
        }
    }

    /**
     * "100" selects articles and "200" selects videos. Any other number, such as "45", selects the
     * programs tab and opens PROGRAMS entry -45 if it exists. A non-numeric id does nothing. The
     * toInt in the else branch cannot fail because toIntOrNull already succeeded.
     */
    fun selectTabForCategory(id: String) {
        when (id.toIntOrNull()) {
            null -> return
            100 -> binding.bottomNav.selectedItemId = R.id.navigation_articles
            200 -> binding.bottomNav.selectedItemId = R.id.navigation_videos
            else -> {
                binding.bottomNav.selectedItemId = R.id.navigation_programs
                val collection = MediaCollection.PROGRAMS.get(-id.toInt())
                if (collection != null)
                    appNavigator.openCollection(collection, this)
            }
        }
    }

    /**
     * Returns true only when it shows the expiry dialog. It returns false when there is no user or
     * trial end, when AppLaunchGate says the notice was seen, or when trialEndNotified is already
     * set. Because the dialog path puts trialEndNotified on the user object, later calls in the
     * same session return false. saveInBackground is asynchronous, so the try only catches errors
     * thrown while starting the save.
     */
    fun checkTrialExpired(): Boolean {
        val user = ParseUser.getCurrentUser()
        if (user == null || user.getDate("trialEnd") == null || AppLaunchGate.hasSeenTrialNotice(this))
            return false
        if (user.getDate("trialEndNotified") != null)
            return false
        val trialEndDate = user.getDate("trialEnd")
        // Use the later of the device time and the user's last update time
        var currentTime = Date()
        if (user.updatedAt != null && currentTime < user.updatedAt) {
            currentTime = user.updatedAt
        }
        if (trialEndDate < currentTime) {
            AlertDialog.Builder(this)
                .setTitle("Trial Expired")
                .setMessage("Your free 7-day trial has been expired. You are now using this app as a free user. If you want a better experience, you can buy the VIP membership in the Info screen.\n\nHope you enjoy learning English!")
                .setPositiveButton("OK", null)
                .show()
            // Record the fact we have shown the dialog
            user.put("trialEndNotified", currentTime)
            try {
                user.saveInBackground()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return true
        }
        return false
    }

    /**
     * Any exception while reading the extra, such as a failed deserialization, is turned into
     * null, which makes callers treat the intent as carrying no item.
     */
    fun getItemFromIntent(intent: Intent): ContentItem? {
        try {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("item", ContentItem::class.java)
            } else {
                intent.getSerializableExtra("item") as? ContentItem
            }
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Before API 33 no runtime permission exists, so nothing is asked. When the system suggests
     * showing a rationale, no request is made and no rationale is shown either.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * The fragment decides whether its container is shown; the padding is then recomputed from
     * that visibility.
     */
    fun showMiniPlayer() {
        miniPlayerFragment.updateVisibility(binding.miniPlayerContainer)
        updateContentPadding()
    }

    /**
     * Gives every tab fragment 64dp of bottom space while the mini player is visible and 0
     * otherwise, so the strip does not cover list content; each fragment type is reached through
     * its own cast.
     */
    fun updateContentPadding() {
        val bottomInset = if (binding.miniPlayerContainer.visibility == View.VISIBLE) {
            AndroidUtils.dpToPx(64)
        } else {
            0
        }
        fragmentsByItemId.values.forEach { fragment ->
            (fragment as? PlaylistFragment)?.setBottomInset(bottomInset)
            (fragment as? ProgramListFragment)?.applyBottomPadding(bottomInset)
            (fragment as? PlaylistsFragment)?.setBottomInset(bottomInset)
        }
    }

    companion object {
        /**
         * Kept static with the activity passed in explicitly; the event subscriptions in onCreate
         * call these helpers.
         */
        fun showItemTitle(activity: HomeActivity, item: ContentItem) {
            AppLaunchGate.showTitle(activity, item.title ?: "")
        }

        fun showPlayerScreen(activity: HomeActivity, item: ContentItem) {
            AppLaunchGate.showPlayer(activity)
        }
    }

    /**
     * Callback for MiniPlayerFragment. Hides the mini player container and updates the padding
     */
    override fun onClosed() {
        // GONE rather than INVISIBLE also frees the layout space, and updateContentPadding then
        // sees a non-visible container and sets the inset to 0.
        binding.miniPlayerContainer.visibility = View.GONE
        updateContentPadding()
    }

    /**
     * Callback for MiniPlayerFragment. Opens the player screen
     */
    override fun onExpanded() {
        // Opens the full player while the mini player stays as it is.
        appNavigator.openPlayer(this)
    }
}
