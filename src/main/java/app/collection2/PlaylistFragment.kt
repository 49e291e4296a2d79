/*
 * Shows one MediaCollection, taken from the fragment arguments, as an Epoxy-backed grid and
 * handles the actions on it through CollectionViewModel: rename, clear, copy, delete, like, share,
 * upload and download. Menu actions that need an account first check
 * AppLaunchGate.currentUserId(); when no user is signed in, they launch a sign-in flow and resume
 * in handleAction. Long server calls show a LoadingDialog and report back through callbacks that
 * hold the fragment only weakly. Grid columns, spacing and item size are recomputed on the first
 * global layout and on each configuration change. Paging is wired up only when the view model
 * allows it, using a scroll listener and an Epoxy build listener.
 */
package app.collection2

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.di.AppLaunchGate
import app.di.AppNavigator

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.input.input
import com.airbnb.epoxy.DiffResult
import com.airbnb.epoxy.OnModelBuildFinishedListener
import com.airbnb.epoxy.EpoxyTouchHelper
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import vn.dalrarix.VOALearningEnglish.R
import com.google.firebase.auth.FirebaseAuth
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.mikepenz.iconics.utils.actionBar
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp

import app.links.MediaCollection

import java.lang.ref.WeakReference

import app.media.ContentItem

import app.auth.SignInResult
import app.auth.SignInContract
import app.auth.SignInResultHandler

import app.util.AndroidUtils
import app.util.NetworkUtils

import viewmodel.BaseViewModel

import vn.dalrarix.VOALearningEnglish.ui.base.BaseContentModel
import vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerController
import vn.dalrarix.sdk.ui.recycler.INNLGridLayoutManager

import app.images.WebResourceController

import widget.LoadingDialog
import widget.menuItems
import widget.setMenuItemVisibility
import widget.tintMenu

class PlaylistFragment : BaseFragment<CollectionViewModel>(),
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnGlobalLayoutListener,
    CollectionItemListener,
    OnModelBuildFinishedListener {
    /**
     * Must be assigned before onCreate, because onCreate builds the view model from it. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: CollectionViewModel.Factory

    /**
     * Passed to BaseRecyclerController in onCreateView, so it must be set before the view is
     * created.
     */
    lateinit var webResourceController: WebResourceController

    /**
     * Registered as a property initializer so that registration happens before the fragment
     * reaches the created state, as the Activity Result API requires. The SignInResult passed to
     * launch comes back to handleAction.
     */
    private val actionLauncher = registerForActivityResult(SignInContract(), SignInResultHandler { handleAction(it) })
    lateinit var appNavigator: AppNavigator

    /**
     * Filled in onCreate from the "collectionInfo" argument and read by almost every method
     * afterwards, including the menu callbacks.
     */
    private lateinit var collectionInfo: MediaCollection
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Extra bottom padding in pixels, kept here so updateGridLayout can add it again each time it
     * resets the padding.
     */
    private var bottomInset: Int = 0
    /**
     * Non-null only for paged lists, and held so onDestroyView can detach the same instance it
     * added.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var isSmallScreen = false
    /**
     * Shared by every long-running action. Each action replaces it with a new dialog and its
     * callback dismisses it, so overlapping actions keep only the latest reference.
     */
    private var progressDialog: LoadingDialog? = null

    // Resumes the action that was pending when the sign-in flow was started.
    private fun handleAction(action: SignInResult) {
        when (action) {
            SignInResult.DOWNLOAD_PLAYLIST -> confirmDownloadDialog()
            SignInResult.UPLOAD_PLAYLIST -> confirmUploadDialog()
            SignInResult.LIKE_PLAYLIST -> {
                val userId = AppLaunchGate.currentUserId()
                // The owner of the playlist is not asked to like it. Ownership is cleared instead,
                // and the menu is rebuilt so onCreateOptionsMenu picks a different branch.
                if (userId == collectionInfo.userId) {
                    viewModel.clearOwnership()
                    activity?.invalidateOptionsMenu()
                } else {
                    likePlaylist()
                }
            }
            else -> {}
        }
    }

    fun showRenameDialog() {
        val dialog = MaterialDialog(requireContext())
        dialog.title(null, "Change playlist name")
        dialog.message(null, "Please enter a new name")
        // The field starts with the current name. The callback closes the dialog itself and passes
        // the raw text to rename without trimming or checking for blanks.
        dialog.input(hint = null, prefill = collectionInfo.name) { promptDialog, text ->
            promptDialog.dismiss()
            viewModel.rename(text.toString())
        }
        dialog.positiveButton(null, "Update")
        dialog.negativeButton(null, "Cancel")

        dialog.getInputLayout().apply {
            hint = "Name"
            // Adds a clear button to the input so the prefilled name can be wiped in one tap.
            endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }
        dialog.show()
    }

    fun showClearDialog() {
        // Confirmation is on the negative button and Cancel is neutral, so no positive button is
        // shown.
        AlertDialog.Builder(requireContext())
            .setTitle("Clear ${collectionInfo.name}")
            .setMessage("Do you want to remove all items in this playlist?")
            .setNeutralButton("Cancel", null)
            .setNegativeButton("Yes, sure!") { _, _ ->
                viewModel.clearCollection()
            }
            .show()
    }

    fun copyPlaylist() {
        // The dialog is dismissed in the callback only if the weak reference still resolves. If
        // the fragment has been collected by then, the result is dropped.
        progressDialog = LoadingDialog(requireContext(), "Copying...").show()
        val weakRef = WeakReference(this)
        viewModel.createPlaylist { success ->
            weakRef.get()?.let { fragment ->
                fragment.progressDialog?.dismiss()
                // The menu is rebuilt only on success, so it reflects the copied state. A failure
                // gives no message.
                if (success) fragment.activity?.invalidateOptionsMenu()
            }
        }
    }

    fun showDeleteDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("Delete \"${collectionInfo.name}\"")
            .setMessage("Do you want to delete this playlist? ")
            .setNeutralButton("Cancel", null)
            .setNegativeButton("Yes, sure!") {
                _, _ ->
                deleteCollection()
            }.show()
    }

    private fun requestDownload() {
        // A null user id starts sign-in tagged DOWNLOAD_PLAYLIST. After sign-in, handleAction
        // opens the same confirmation dialog.
        if (AppLaunchGate.currentUserId() == null) {
            actionLauncher.launch(SignInResult.DOWNLOAD_PLAYLIST)
        } else {
            confirmDownloadDialog()
        }
    }

    fun requestLike() {
        // The same gate as requestDownload, but after sign-in handleAction also checks ownership
        // before liking.
        if (AppLaunchGate.currentUserId() == null) {
            actionLauncher.launch(SignInResult.LIKE_PLAYLIST)
        } else {
            likePlaylist()
        }
    }

    fun requestUpload() {
        // The same gate for upload. Once a user is signed in, the confirmation dialog is shown
        // directly.
        if (AppLaunchGate.currentUserId() == null) {
            actionLauncher.launch(SignInResult.UPLOAD_PLAYLIST)
        } else {
            confirmUploadDialog()
        }
    }

    // Shares the existing link, or creates one first for the user's own playlist.
    private fun shareOrExport() {
        // A playlist that is neither linked nor owned by the user does nothing here.
        if (collectionInfo.branchLink != null) {
            shareCollection()
        } else if (collectionInfo.isMyPlaylist) {
            progressDialog = LoadingDialog(requireContext(), "Loading...").show()
            val weakRef = WeakReference(this)
            viewModel.shareCollection(
                requireContext().applicationContext,
            ) { link ->
                weakRef.get()?.let { fragment ->
                    fragment.progressDialog?.dismiss()
                    // A null link means creation failed, and then nothing is shared.
                    if (link != null) fragment.shareCollection()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // R.id.button is the retry button that showError places in the progress layout.
            // Retrying always reloads from offset 0.
            R.id.button -> {
                binding.progressLayout.showLoading()
                loadItems(0)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new screen size in dp, so the grid is rebuilt without waiting for a new
        // layout pass.
        updateGridLayout(newConfig.screenWidthDp, newConfig.screenHeightDp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 33 the typed getSerializable is used. Older versions fall back to the untyped
        // call plus a safe cast.
        collectionInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable("collectionInfo", MediaCollection::class.java)
        } else {
            arguments?.getSerializable("collectionInfo") as? MediaCollection
        }!!

        // The view model must exist before setHasOptionsMenu, because isEditable() decides whether
        // the fragment adds a menu at all.
        viewModel = ViewModelProvider(this, CollectionViewModel.createFactory(viewModelFactory, collectionInfo)).get(CollectionViewModel::class.java)
        setHasOptionsMenu(viewModel.isEditable())
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        tintMenu(menu)
        // Branch order matters. The collectionId checks win over isMyPlaylist, which wins over
        // userId. If none match, no menu is inflated. Every item goes to the overflow except in
        // the local menu.
        when {
            collectionInfo.collectionId == -2 ->
                inflater.inflate(R.menu.liked_collection, menu).also {
                    menu.menuItems().forEach {
                        it.setMenuItemVisibility(View.GONE)
                    }
                }
            collectionInfo.collectionId == -4 ->
                inflater.inflate(R.menu.local_collection, menu)
            collectionInfo.isMyPlaylist ->
                inflater.inflate(R.menu.my_collection, menu).also {
                    menu.menuItems().forEach {
                        it.setMenuItemVisibility(View.GONE)
                    }
                }
            collectionInfo.userId != null ->
                inflater.inflate(R.menu.other_collection, menu).also {
                    menu.menuItems().forEach {
                        it.setMenuItemVisibility(View.GONE)
                    }
                }
        }
        // Called after inflating so the base class sees the completed menu.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The base call's return value is ignored, but it must run first because every step below
        // uses binding.
        super.onCreateView(inflater, container, savedInstanceState)

        val backgroundColor =
            ContextCompat.getColor(
                requireContext(),
                R.color.transparent_dark,
            )
        binding.progressLayout.setBackgroundColor(backgroundColor)
        setToolbarColor(backgroundColor)
        setBackgroundColorOf(backgroundColor)
        binding.swipeRefresh.apply {
            setColorSchemeResources(R.color.colorPrimary)
        }

        // Starts with one column. The real span count is set later by updateGridLayout.
        layoutManager = INNLGridLayoutManager(context, 1)
        binding.recyclerView.apply {
            setBackgroundColor(backgroundColor)
            setHasFixedSize(true)
            layoutManager = this@PlaylistFragment.layoutManager
        }

        // Created before setItems so the items already in the view model are shown at once, before
        // any network load.
        epoxyController =
            BaseRecyclerController(
                collectionInfo.isPlaylist,
                this,
                webResourceController,
            )
        binding.recyclerView.setController(epoxyController)
        epoxyController.setItems(viewModel.getItems())
        if (collectionInfo.isPlaylist) {
            // Lets the user reorder playlist items by dragging them.
            EpoxyTouchHelper.initDragging(epoxyController)
                .withRecyclerView(binding.recyclerView)
                .forVerticalList()
                .withTarget(BaseContentModel::class.java)
                .andCallbacks(
                    object : EpoxyTouchHelper.DragCallbacks<BaseContentModel>() {
                        override fun onModelMoved(
                            fromPosition: Int,
                            toPosition: Int,
                            modelBeingMoved: BaseContentModel,
                            itemView: View,
                        ) {
                            // Only the view model is told about the move, and it is expected to
                            // produce the rebuilt item order.
                            viewModel.moveItem(
                                fromPosition,
                                toPosition,
                            )
                        }
                    },
                )
        }

        // Lists that cannot page get no pull-to-refresh, no scroll listener and no build listener,
        // so onModelBuildFinished never runs for them.
        if (!viewModel.canPaginate()) {
            binding.swipeRefresh.isEnabled = false
        } else {
            scrollListener =
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int,
                    ) {
                        // canScrollVertically(1) returning false means the list cannot move
                        // further down, so the bottom has been reached. The layout manager check
                        // skips lists that do not scroll vertically.
                        if (layoutManager.canScrollVertically() && !binding.recyclerView
                                .canScrollVertically(1)
                        ) {
                            checkLoadMore()
                        }
                    }
                }
            binding.recyclerView.addOnScrollListener(scrollListener!!)
            epoxyController.addModelBuildListener(this)
        }
        // Read once per view. On small screens updateGridLayout never calls updateItemSize.
        isSmallScreen = AppLaunchGate.isSmallScreen(requireContext())
        // The first layout pass is awaited because updateItemSize needs the measured size of the
        // RecyclerView.
        binding.progressLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
        return binding.progressLayout
    }

    override fun onDestroyView() {
        // Listeners are detached before super.onDestroyView, while binding is still used here.
        binding.progressLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        scrollListener?.let {
            binding.recyclerView.removeOnScrollListener(it)
        }
        scrollListener = null
        super.onDestroyView()
    }

    override fun onGlobalLayout() {
        // bindingOrNull guards against a callback arriving after the view is gone.
        bindingOrNull?.let {
            try {
                // The listener removes itself, so this runs once per created view. Later size
                // changes come through onConfigurationChanged.
                it.progressLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Any exception thrown while resizing is caught and ignored.
                updateGridLayout(
                    AndroidUtils.getScreenWidthDp().toInt(),
                    AndroidUtils.getScreenHeightDp().toInt(),
                )
            } catch (e: Exception) {
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each menu id maps to one dialog or request method. Ids that are not listed fall through
        // to the base class.
        when (item.itemId) {
            R.id.action_remove_all -> showClearDialog()
            R.id.action_rename -> showRenameDialog()
            R.id.action_delete -> showDeleteDialog()
            R.id.action_copy -> copyPlaylist()
            R.id.action_like -> requestLike()
            R.id.action_share -> shareOrExport()
            R.id.action_save -> requestUpload()
            R.id.action_load -> requestDownload()
        }
        // The base result is returned even for ids handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Clear is greyed out when itemCount is 0. findItem returns null in menus that lack the
        // item, so the safe calls skip it.
        menu.findItem(R.id.action_remove_all)?.isEnabled = collectionInfo.itemCount > 0
        menu.findItem(R.id.action_like)?.apply {
            // A filled heart is shown when isLikedPlaylist is true and an outline otherwise.
            // invalidateOptionsMenu calls from like and sign-in handling make this rerun.
            icon = IconicsDrawable(requireContext())
                    .apply {
                        this.icon =
                            if (collectionInfo.isLikedPlaylist) {
                                MaterialDesignIconic.Icon.gmi_favorite
                            } else {
                                MaterialDesignIconic.Icon.gmi_favorite_outline
                            }
                        colorRes = R.color.primaryTextColor
                    }.actionBar()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateTitle()
        // disablePaging runs before canPaginate is checked, so it can turn loading off for this
        // resume.
        context?.let { viewModel.disablePaging(it) }
        if (viewModel.canPaginate()) {
            // Loads from offset 0 when nothing is loaded yet or the view model flags stale data.
            // Otherwise the existing items are kept.
            if (viewModel.getItems().isEmpty() || viewModel.isRefreshNeeded()) {
                loadItems(0)
            }
        }
    }

    fun confirmDownloadDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("Download \"${collectionInfo.name}\"")
            .setMessage("Do you want to load this playlist from the server? All current local data will be overwritten.")
            .setNeutralButton("Cancel", null)
            .setNegativeButton("Yes, sure!") {
                _, _ ->
                loadCollection()
            }.show()
    }

    fun confirmUploadDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("Upload \"${collectionInfo.name}\"")
            .setMessage("Do you want to save this playlist to the server? All previous uploaded data will be overwritten.")
            .setNeutralButton("Cancel", null)
            .setNegativeButton("Yes, sure!") {
                _, _ ->
                saveCollection()
            }.show()
    }

    fun deleteCollection() {
        progressDialog = LoadingDialog(requireContext(), "Deleting...").show()
        val weakRef = WeakReference(this)
        viewModel.deleteCollection { success ->
            weakRef.get()?.let { fragment ->
                fragment.progressDialog?.dismiss()
                // On success the whole hosting activity is closed, not just this fragment. On
                // failure a long toast is shown.
                if (success) fragment.activity?.finish() else Toast.makeText(fragment.requireContext(), R.string.err_delete_playlist, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun likePlaylist() {
        val weakRef = WeakReference(this)
        // No loading dialog here. The menu is redrawn right away, before the result arrives, and
        // drawn again on failure so onPrepareOptionsMenu rereads isLikedPlaylist.
        viewModel.savePlaylist { success ->
            weakRef.get()?.let { fragment ->
                if (!success) fragment.activity?.invalidateOptionsMenu()
            }
        }
        activity?.invalidateOptionsMenu()
    }

    override fun showError() {
        // Skipped when detached, since requireContext would throw.
        if (context != null) {
            val icon = IconicsDrawable(requireContext()).apply {
                this.icon = MaterialDesignIconic.Icon.gmi_cloud_off
                colorRes = R.color.tertiaryTextColor
            }
            binding.progressLayout.apply {
                // Passing this as the click listener routes Try Again to onClick.
                showError(icon, "LOADING ERROR", "Please check your Internet connection and try again.", "Try Again", this@PlaylistFragment)
                // The button and text views are restyled after showError creates them. Each is
                // looked up by id and skipped if absent.
                findViewById<Button>(R.id.button)
                    ?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.darkGray))
                findViewById<TextView>(R.id.et_title)?.setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
                findViewById<TextView>(R.id.et_content)?.setTypeface(Typeface.MONOSPACE)
            }
        }
    }

    fun checkLoadMore() {
        // Nothing is requested while a page is loading or once the last page came back. The next
        // offset is the current item count, so 30 items request loadItems(30). Lists with fewer
        // than 30 items never ask for more.
        if (viewModel.getState().value != BaseViewModel.PagingState.CONTENT_LOADING) {
            if (viewModel.canPaginate() && viewModel.hasMoreItems && viewModel.getItems().size >= 30) {
                loadItems(viewModel.getItems().size)
            }
        }
    }

    fun loadCollection() {
        progressDialog = LoadingDialog(requireContext(), "Loading...").show()
        val weakRef = WeakReference(this)
        viewModel.fetchItems { success ->
            weakRef.get()?.let { fragment ->
                fragment.progressDialog?.dismiss()
                // Only failure is reported. On success the view model is expected to publish the
                // new items.
                if (!success) Toast.makeText(fragment.requireContext(), R.string.err_loading_playlist, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun confirmRemoveItem(contentItem: ContentItem) {
        AlertDialog.Builder(requireContext())
            .setTitle(contentItem.title)
            .setMessage("Are you sure want to remove this?")
            .setNeutralButton("Cancel", null)
            .setPositiveButton("Yes, sure!") {
                _, _ ->
                viewModel.removeItem(contentItem)
                // The snackbar is shown right after removeItem is called, without waiting for any
                // result.
                showSnackbar("Item removed.", MaterialDesignIconic.Icon.gmi_format_indent_decrease)
            }.show()
    }

    fun shareCollection() {
        var text = collectionInfo.name
        // The subject gets ", a playlist by <name>" only when a Firebase user is signed in.
        // Otherwise it is just the playlist name.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            text += ", a playlist by ${user.displayName}"
        }
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, text)
        // The body is the branch link, which shareOrExport makes sure exists before calling here.
        share.putExtra(Intent.EXTRA_TEXT, collectionInfo.branchLink)
        startActivity(Intent.createChooser(share, "Share via..."))
    }

    fun setBottomInset(inset: Int) {
        bottomInset = inset
        // The top padding is reused for all four sides, and the inset is added to the bottom only.
        // For example, a top padding of 12 and an inset of 48 give a bottom padding of 60.
        val padding = binding.recyclerView.paddingTop
        binding.recyclerView.setPadding(padding, padding, padding, padding + inset)
    }

    fun showSnackbar(
        message: String,
        icon: IIcon,
    ) {
        Snackbar
            .make(binding.progressLayout, "     $message", Snackbar.LENGTH_LONG)
            .apply {
                val iconDrawable =
                    IconicsDrawable(requireContext(), icon).apply {
                        colorRes = R.color.white
                        sizeDp = 16
                    }
                // snackbar_text is the Material snackbar's own message view. If it is not found,
                // the default styling stays.
                view.findViewById<TextView>(R.id.snackbar_text)?.apply {
                    setTextColor(Color.WHITE)
                    setCompoundDrawablesWithIntrinsicBounds(
                        iconDrawable,
                        null,
                        null,
                        null,
                    )
                    gravity = Gravity.CENTER_VERTICAL
                }
            }.show()
    }

    fun updateItemSize(spanCount: Int) {
        // Measured pixels are turned into dp. For example, 1080 px at density 3 gives 360 dp. With
        // 1 span, cardWidth = (360 - 2*4)/1 = 352 and itemWidth = 344. thumbSize = (344/1.78 +
        // 114).toInt() = 307.
        val density = AndroidUtils.getDisplayMetrics().density
        val width = (binding.recyclerView.measuredWidth / density).toInt()
        val height = (binding.recyclerView.measuredHeight / density).toInt()
        val cardWidth = (width - (spanCount + 1) * 4) / spanCount
        val itemWidth = cardWidth - 8
        val thumbSize = (itemWidth / 1.78 + 114).toInt()
        // The visible height, thumb height and span count go to the view model so it can size its
        // page requests.
        viewModel.updatePagingState(height, thumbSize, spanCount)
    }

    override fun onItemClicked(contentItem: ContentItem) {
        appNavigator.openContent(contentItem, collectionInfo, null, requireActivity())
    }

    override fun onDownloadClicked(contentItem: ContentItem) {
        // A null isDownloading counts as not downloading. Only an explicit true ignores the tap.
        if (contentItem.isDownloading == true) {
            return
        }
        appNavigator.requestDownload(contentItem, requireActivity())
    }

    fun updateGridLayout(
        width: Int,
        height: Int,
    ) {
        // Portrait gets at least 1 column and landscape at least 2. The count is width/320 but
        // never above 4. For example, 700x400 gives max(2,2) = 2 columns, and 1400x900 gives 4.
        val minColumnCount = if (width < height) 1 else 2
        val minColumnWidth = 320
        val columnCount =
            minOf(
                maxOf(width / minColumnWidth, minColumnCount),
                4,
            )
        // A width of 600 or less gets 4dp spacing, 601 to 719 gets 6, 720 to 839 gets 8, 840 to
        // 1023 gets 10, and anything wider gets 12. So 700 gives 6 and 1400 gives 12.
        val itemSpacing =
            when (width) {
                in Int.MIN_VALUE..600 -> 4
                in 601 until 720 -> 6
                in 720 until 840 -> 8
                in 840 until 1024 -> 10
                else -> 12
            }
        layoutManager.spanCount = columnCount
        binding.recyclerView.setItemSpacingDp(itemSpacing)
        (itemSpacing * AndroidUtils.getScreenDensity()).toInt().let {
            binding.recyclerView.setPadding(it, it, it, it + bottomInset)
        }
        if (!isSmallScreen) {
            updateItemSize(columnCount)
        }
    }

    override fun onRefresh() {
        // May be called after detach. In that case it returns without touching the view.
        if (context == null) {
            return
        }
        // A reload starts only when online, with items already shown and paging allowed. Every
        // other case just stops the spinner.
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            if (viewModel.getItems().isNotEmpty()) {
                if (viewModel.canPaginate()) {
                    loadItems(0)
                    // Returns early so the spinner keeps turning while loadItems runs.
                    return
                }
            }
        }
        binding.swipeRefresh.isRefreshing = false
    }

    fun saveCollection() {
        progressDialog = LoadingDialog(requireContext(), "Saving...").show()
        val weakRef = WeakReference(this)
        viewModel.syncCollection { success ->
            weakRef.get()?.let { fragment ->
                fragment.progressDialog?.dismiss()
                // As in loadCollection, only failure produces a message.
                if (!success) Toast.makeText(fragment.requireContext(), R.string.err_save_playlist, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onLikeClicked(contentItem: ContentItem) {
        val alreadyLiked = contentItem.isLiked == true
        // In the collection with id -2 (named isLikedCollection here), unliking an item means
        // removing it, so that case asks for confirmation first. Every other tap toggles the like
        // directly.
        val isLikedCollection = collectionInfo.collectionId == -2
        if (alreadyLiked && isLikedCollection) {
            confirmRemoveItem(contentItem)
            return
        }
        viewModel.toggleLike(contentItem)
    }

    override fun onModelBuildFinished(result: DiffResult) {
        // A negative pendingPosition means no scroll is waiting. It is reset to -1 after use, so
        // only the first build after a request scrolls. For example, pendingPosition 0 with
        // currentPosition 5 scrolls back to the top.
        if (pendingPosition < 0) return
        if (pendingPosition > 0) {
            binding.recyclerView.scrollToPosition(currentPosition)
        } else if (currentPosition > 0) {
            binding.recyclerView.scrollToPosition(0)
        }
        pendingPosition = -1
    }

    companion object {
        /**
         * Stores the collection under "collectionInfo", the key onCreate reads. The two keys must
         * stay the same.
         */
        fun newInstance(collectionInfo: MediaCollection): PlaylistFragment {
            val fragment = PlaylistFragment()
            val args = Bundle()
            args.putSerializable("collectionInfo", collectionInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
