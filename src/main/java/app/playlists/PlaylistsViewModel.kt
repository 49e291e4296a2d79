/*
 * Keeps four lists of playlist entries in fixed slots and turns them into adapter sections.
 * loadSections fills all four from local storage, but only when the service is a
 * ParseRealmContentRepository. fetchPlaylists refreshes slots 1 to 3 from the network and records
 * the fetch time for each user in SharedPreferences, and isRefreshNeeded reads that time back.
 * buildSections reads the slots as they stand when it is called, so it belongs after either fill.
 */
package app.playlists

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import app.collection.CollectionService
import bolts.Task
import app.di.AppLaunchGate
import app.images.WebResourceController
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import app.media.CollectionInfo
import app.collections.remote.ParseRealmContentRepository
import java.lang.ref.WeakReference
import vn.dalrarix.VOALearningEnglish.R

class PlaylistsViewModel(
    val contentRepository: CollectionService,
    private val webResourceController: WebResourceController,
    private val prefs: SharedPreferences
) : ViewModel() {
    /**
     * Slot 0 holds collections, 1 own playlists, 2 liked and 3 suggested; these indexes match the
     * titles, actions and parameters in buildSections.
     */
    val sections = Array(4) { emptyList<CollectionInfo>() }

    fun lastUpdatedKey(userId: String) = "LastUpdated|Playlists|$userId"

    fun isRefreshNeeded(userId: String): Boolean {
        val lastUpdated = prefs.getLong(lastUpdatedKey(userId), 0L);
        val updatedAgo = System.currentTimeMillis() - lastUpdated
        // A missing key reads as 0, so a user who has never fetched always needs a refresh; the
        // threshold is 3,600,000 ms, one hour.
        return updatedAgo >= 60 * 60 * 1000
    }

    fun buildSections(): List<PlaylistSection> {
        val titles = listOf(null, "Your playlists", "Playlists you liked", "Playlists for you")
        val actions = listOf(null, "Create new", null, null)
        val parameters =
            listOf(
                SectionParameters.builder().itemResourceId(R.layout.list_item_collection).build(),
                SectionParameters.builder().itemResourceId(R.layout.list_item_my_playlist).headerResourceId(R.layout.epoxy_header).build(),
                SectionParameters.builder().itemResourceId(R.layout.list_item_playlist).headerResourceId(R.layout.epoxy_header).build(),
                SectionParameters.builder().itemResourceId(R.layout.list_item_playlist).headerResourceId(R.layout.epoxy_header).build()
            )
        // Example: with slot 3 empty the range is 0..2, which gives three sections; slot 0 has a
        // null title and no header layout.
        return (if (sections[3].isNotEmpty()) 0..3 else 0..2).map { index ->
            PlaylistSection(
                title = titles[index],
                actionText = actions[index],
                playlists = sections[index],
                selectedIds = null,
                contentRepository = contentRepository,
                webResourceController = webResourceController,
                sectionParameters = parameters[index]
            )
        }
    }

    fun fetchPlaylists(): Task<Unit> {
        val userId = AppLaunchGate.currentUserId() ?: return Task.forError(Exception())
        // With a weak reference the view model can be collected before the fetch ends; the success
        // block then skips every write, including the timestamp.
        val weakThis = WeakReference(this)
        val tasks = listOf(
            contentRepository.fetchMyPlaylists(),
            contentRepository.fetchLikedPlaylists(),
            contentRepository.fetchSuggestedPlaylists()
        )
        // onSuccess runs only if all three fetches succeed, and results keep the task-list order:
        // 0 own, 1 liked, 2 suggested; slot 0 is left as it was.
        return Task.whenAllResult(tasks).onSuccess {
            val viewModel = weakThis.get() ?: return@onSuccess
            viewModel.markUpdated(userId)
            viewModel.sections[1] = it.result[0].filter { playlist -> playlist.isMyPlaylist }
            viewModel.sections[2] = it.result[1]
            viewModel.sections[3] = it.result[2]
        }
    }

    fun loadSections() {
        // For any other service type this does nothing, and the slots keep their earlier contents.
        if (contentRepository is ParseRealmContentRepository) {
            sections[0] = contentRepository.loadCollections()
            sections[1] = contentRepository.loadMyPlaylists()
            sections[2] = contentRepository.loadLikedPlaylists()
            sections[3] = contentRepository.loadSuggestedPlaylists()
        }
    }

    fun markUpdated(userId: String) {
        prefs.edit { putLong(lastUpdatedKey(userId), System.currentTimeMillis()) }
    }
}
