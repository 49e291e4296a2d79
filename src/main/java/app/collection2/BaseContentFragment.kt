package app.collection2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bolts.Task
import viewbinding.ContentListBinding
import viewmodel.BaseViewModel
import viewmodel.BaseViewModel.PagingState
import vn.dalrarix.sdk.ui.recycler.INNLRecyclerController

/**
 * A paged list screen: the view model's items in an Epoxy list with pull-to-refresh, and its
 * loading, empty and error states.
 */
abstract class BaseContentFragment<VM : BaseViewModel> : Fragment() {
    lateinit var viewModel: VM
    lateinit var epoxyController: INNLRecyclerController
    private var _binding: ContentListBinding? = null
    val binding: ContentListBinding get() = _binding!!
    val bindingOrNull: ContentListBinding? get() = _binding

    /** The offset of the load whose models are pending a scroll (see onModelBuildFinished), or -1. */
    var pendingPosition = -1

    /** The first visible position when that load started. */
    var currentPosition = 0
    private var loadRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ContentListBinding.inflate(inflater, container, false)
        (this as? SwipeRefreshLayout.OnRefreshListener)?.let { binding.swipeRefresh.setOnRefreshListener(it) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getListItems().observe(viewLifecycleOwner) {
            epoxyController.setItems(it)
            render()
        }
        viewModel.getState().observe(viewLifecycleOwner) { render() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun render() {
        val binding = bindingOrNull ?: return
        when (viewModel.getState().value) {
            PagingState.EMPTY_LOADING -> binding.progressLayout.showLoading()
            PagingState.CONTENT_LOADING -> binding.progressLayout.showContent()
            PagingState.CONTENT -> {
                binding.swipeRefresh.isRefreshing = false
                if (viewModel.getListItems().value.isNullOrEmpty()) showEmpty() else binding.progressLayout.showContent()
            }
            // A list left empty by a load that failed shows the error; one that was never loaded is empty.
            else -> {
                binding.swipeRefresh.isRefreshing = false
                if (loadRequested) showError() else showEmpty()
            }
        }
    }

    fun loadItems(offset: Int) {
        loadRequested = true
        pendingPosition = offset
        currentPosition = (binding.recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        viewModel.loadPage(offset).continueWith({
            bindingOrNull?.swipeRefresh?.isRefreshing = false
        }, Task.UI_THREAD_EXECUTOR)
    }

    open fun showEmpty() {
        bindingOrNull?.progressLayout?.showEmpty(null, "No items", "There is nothing here yet.")
    }

    abstract fun showError()

    /** Colours the bar the pull-to-refresh spinner is drawn on. */
    fun setToolbarColor(color: Int) {
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(color)
    }

    fun setBackgroundColorOf(color: Int) {
        binding.swipeRefresh.setBackgroundColor(color)
    }
}
