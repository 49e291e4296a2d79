package app.playlists

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.collection.CollectionService
import app.images.WebResourceController
import app.media.CollectionInfo
import app.media.ContentItem
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import java.util.Date
import javax.inject.Inject
import viewbinding.EpoxyToolbarBinding
import z6.c_2
import z6.d_2

@AndroidEntryPoint
class AddToPlaylistFragment : Fragment() {

    private lateinit var contentItem: ContentItem

    private var binding: EpoxyToolbarBinding? = null

    @Inject
    lateinit var webResourceController: WebResourceController

    @Inject
    lateinit var contentRepository: CollectionService

    /**
     * Throws between onDestroyView and the next onCreateView, so callers must only use it while
     * the view exists.
     */
    private val getBinding get() = binding!!

    private val sectionParameters = c_2.a()
            .o(R.layout.epoxy_header)
            .n(R.layout.list_item_playlist_content)
            .m()

    private var playlists = emptyList<CollectionInfo>()

    private var collectionIds = mutableSetOf<String>()

    private val adapter = d_2()

    private fun createPlaylist(name: String) {
        // The create task can finish after this fragment is gone. The weak reference keeps the
        // task from holding the fragment, and the reload is skipped once it has been collected.
        val weakFragment = WeakReference(this)
        PlaylistDialogHelper.createPlaylist(name, requireContext(), contentRepository)
                .onSuccess { weakFragment.get()?.loadCollections() }
    }

    fun updateMembership(collectionInfo: CollectionInfo, isAdding: Boolean) {
        if (isAdding) {
            contentRepository.addToCollection(contentItem, collectionInfo)
            // The local count and collectionIds are changed along with the repository so the row
            // and its checkbox show the new state before the next loadCollections.
            collectionInfo.itemCount += 1
            collectionIds.add(collectionInfo.collectionId)
        }
        else {
            contentRepository.removeFromCollection(contentItem, collectionInfo)
            collectionInfo.itemCount -= 1
            collectionIds.remove(collectionInfo.collectionId)
        }
        collectionInfo.updatedAt = Date()
        contentRepository.updateCollection(collectionInfo)
        adapter.notifyDataSetChanged()
    }

    fun toggleCollection(collectionInfo: CollectionInfo) {
        // collectionIds is the source of truth for membership, so a row click always flips the
        // current state.
        val isCurrentMember = collectionIds.contains(collectionInfo.collectionId)
        updateMembership(collectionInfo, !isCurrentMember)
    }

    private fun showCreateDialog() {
        PlaylistDialogHelper.showCreateDialog(requireContext(), playlists, ::createPlaylist)
    }

    fun loadCollections() {
        playlists = contentRepository.getCollections()
        collectionIds = contentRepository.getCollectionItems(contentItem, null)
                .map { it.collectionId }
                .toMutableSet()

        adapter.y()
        val section = PlaylistSection("Your playlists",
                "Create new",
                playlists,
                collectionIds,
                contentRepository,
                webResourceController,
                sectionParameters)
        section.setHeaderClickListener(::showCreateDialog)
        section.setItemClickListener(::toggleCollection)
        section.setCheckListener(::updateMembership)
        adapter.f(section)
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The typed getSerializable overload exists only from API 33 (TIRAMISU). The !! makes
        // onCreate throw when the "contentItem" argument is missing, so create this fragment
        // through newInstance.
        contentItem = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arguments?.getSerializable("contentItem", ContentItem::class.java)
        else
            arguments?.getSerializable("contentItem") as? ContentItem)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EpoxyToolbarBinding.inflate(inflater, container, false)
        getBinding.toolbar.title = getString(R.string.add_to_playlist)
        getBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        getBinding.recyclerView.adapter = adapter
        // Reloading on every view creation keeps membership current when the view is rebuilt after
        // back navigation.
        loadCollections()
        return getBinding.root
    }

    override fun onDestroyView() {
        // The adapter is a field that outlives the view, so it is detached before the binding is
        // dropped. Otherwise the adapter would keep referencing the destroyed RecyclerView.
        getBinding.recyclerView.layoutManager = null
        getBinding.recyclerView.adapter = null
        adapter.y()
        binding = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(contentItem: ContentItem) = AddToPlaylistFragment().apply {
            arguments = Bundle().apply {
                // The key must match the one read back in onCreate.
                putSerializable("contentItem", contentItem)
            }
        }
    }
}
