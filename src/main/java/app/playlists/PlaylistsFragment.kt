package app.playlists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.auth.SignInContract
import app.auth.SignInResult
import app.di.AppLaunchGate
import app.di.AppNavigator
import app.media.CollectionInfo
import com.parse.boltsinternal.Task
import dagger.hilt.android.AndroidEntryPoint
import app.analytics.Analytics
import java.lang.ref.WeakReference
import javax.inject.Inject
import viewbinding.RefreshRecyclerBinding
import z6.d_2

@AndroidEntryPoint
class PlaylistsFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener {

    @Inject
    lateinit var appNavigator: AppNavigator

    private var binding: RefreshRecyclerBinding? = null

    val getBinding get() = binding!!

    val viewModel: PlaylistsViewModel by viewModels()
    
    private var bottomInset: Int = 0

    fun setBottomInset(bottomInset: Int) {
        this.bottomInset = bottomInset
        // Bottom padding is the inset plus the existing top padding: top 8 and inset 48 give
        // bottom 56. This throws if called before the view is created.
        val topPadding = getBinding.recyclerView.paddingTop
        getBinding.recyclerView.setPadding(0, topPadding, 0, bottomInset + topPadding)
    }

    fun createPlaylist(name: String) {
        val weakFragment = WeakReference(this)
        PlaylistDialogHelper.createPlaylist(name, requireContext(), viewModel.contentRepository)
                .onSuccess {
                    val fragment = weakFragment.get()
                    if (fragment != null) {
                        fragment.viewModel.loadSections()
                        fragment.refreshSections()
                    }
                }
    }

    fun showNameDialog() {
        // Index 1 of viewModel.sections is passed as the existing playlists the default name must
        // avoid.
        PlaylistDialogHelper.showCreateDialog(requireContext(), viewModel.sections[1], ::createPlaylist)
    }

    fun onAddClicked() {
        // Signed-out users go through sign-in first, and onCreateResult then opens the name
        // dialog.
        if (AppLaunchGate.getUserId() == null) {
            launcher.launch(SignInResult.CREATE_PLAYLIST)
        }
        else {
            showNameDialog()
        }
    }

    fun openPlaylist(collectionInfo: CollectionInfo) {
        appNavigator.openCollection(collectionInfo, requireActivity())
    }

    private fun onCreateResult(result: SignInResult) {
        // The result can arrive after the view is destroyed, so it is ignored then. Otherwise
        // refresh is enabled and started so the signed-in user's playlists load.
        if (result != SignInResult.ERROR && binding != null) {
            getBinding.refreshLayout.isEnabled = true
            getBinding.refreshLayout.isRefreshing = true
            onRefresh()
            showNameDialog()
        }
    }

    private val adapter = d_2()

    /**
     * registerForActivityResult must be called during fragment initialization, which this property
     * initializer satisfies.
     */
    private val launcher = registerForActivityResult(SignInContract())
            { onCreateResult(it) }

    fun refreshSections() {
        adapter.y()
        for (section in viewModel.buildSections()) {
            adapter.f(section)
            section.setHeaderClickListener(::onAddClicked)
            section.setItemClickListener(::openPlaylist)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // With no user there is nothing to fetch, so the spinner is stopped straight away.
        if (AppLaunchGate.getUserId() == null) {
            getBinding.refreshLayout.isRefreshing = false
            return
        }
        // The fetch can outlive the view, so binding is accessed null-safely. The spinner stops
        // either way, but sections are rebuilt only on success.
        val weakFragment = WeakReference(this)
        viewModel.fetchPlaylists()
                .continueWith({ task ->
                    val fragment = weakFragment.get()
                    if (fragment != null) {
                        fragment.binding?.refreshLayout?.isRefreshing = false
                        if (!task.isFaulted) {
                            fragment.refreshSections()
                        }
                    }
                }, Task.UI_THREAD_EXECUTOR)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = RefreshRecyclerBinding.inflate(inflater, container, false)
        getBinding.refreshLayout.setColorSchemeResources(R.color.accent)
        getBinding.refreshLayout.setOnRefreshListener(this)
        getBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        getBinding.recyclerView.adapter = adapter
        return getBinding.refreshLayout
    }

    override fun onDestroyView() {
        getBinding.recyclerView.layoutManager = null
        getBinding.recyclerView.adapter = null
        getBinding.refreshLayout.setOnRefreshListener(null)
        adapter.y()
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("Playlists")
        // Local sections are shown first. A network refresh follows only for a signed-in user
        // whose data isRefreshNeeded reports as stale.
        viewModel.loadSections()
        refreshSections()
        getBinding.refreshLayout.isEnabled = AppLaunchGate.getUserId() != null
        if (AppLaunchGate.getUserId()?.run(viewModel::isRefreshNeeded) == true) {
            getBinding.refreshLayout.isRefreshing = true
            onRefresh()
        }
    }
}
