package vn.dalrarix.VOALearningEnglish.ui.playlist

import account.AccountManager
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import cache.CachingContentRepository
import com.parse.boltsinternal.Task
import content.ContentRepository
import java.lang.ref.WeakReference
import sections.PlaylistSection
import u3.a_2
import vn.dalrarix.sdk.data.models.INNLCollectionInfo
import app.images.WebResourceController

class PlaylistListViewModel(val contentRepository: ContentRepository, val webResourceController: WebResourceController, private val prefs: SharedPreferences): ViewModel() {
    val collectionLists = Array<List<INNLCollectionInfo>>(4) {listOf()}

    private fun lastUpdatedKey(userId: String): String {
        // Keyed per user, so each account keeps its own refresh time.
        return "LastUpdated|Playlists|$userId"
    }

    private fun markUpdated(userId: String) {
        prefs.edit().putLong(lastUpdatedKey(userId), System.currentTimeMillis()).apply()
    }

    fun buildSections(): List<PlaylistSection> {
        val playlistTitles = listOf(null, "Your playlists", "Playlists you liked", "Playlists for you")

        val optionalActions = listOf<String?>(null, "Create new", null, null)
        val sectionsParametersList = listOf(
            a_2.a().o(2131558605).m(),
            a_2.a().o(2131558606).n(2131558430).m(),
            a_2.a().o(2131558607).n(2131558430).m(),
            a_2.a().o(2131558607).n(2131558430).m()
        )
        // The recommended section is shown only when its list is non-empty; the other three always
        // appear, indexed in parallel with the title, action and parameter lists.
        val range = if (collectionLists[3].isEmpty()) 0..2 else 0..3
        val sections = range.map {
            PlaylistSection(
                playlistTitles[it],
                optionalActions[it],
                collectionLists[it],
                null,
                contentRepository,
                webResourceController,
                sectionsParametersList[it]
            )
        }
        return sections
    }

    fun refreshCollectionLists() {
        // With a non-caching repository the lists stay as they were.
        val repository = contentRepository as? CachingContentRepository ?: return
        collectionLists[0] = repository.cachedTopPlaylists()
        collectionLists[1] = repository.cachedUserPlaylists()
        collectionLists[2] = repository.cachedLikedPlaylists()
        collectionLists[3] = repository.cachedRecommendedPlaylists()
    }

    fun refreshPlaylists() : Task<Unit> {
        val userId = AccountManager.currentUserId() ?: return Task.forError<Unit>(java.lang.Exception())
        // If the view model is gone when the fetch completes, the results are dropped and no
        // update time is stored.
        val thisRef = WeakReference(this)
        return Task.whenAllResult(listOf(
            contentRepository.fetchPlaylists(),
            contentRepository.fetchLikedPlaylists(),
            contentRepository.fetchRecommendedPlaylists()
        )).onSuccess {
            dataList ->
            thisRef.get()?.let {
                it.markUpdated(userId)
                // The first fetch fills slot 1, kept to the user's own playlists; slot 0 is not
                // refreshed here.
                it.collectionLists[1] = dataList.result[0].filter { item -> item.isMyPlaylist }
                it.collectionLists[2] = dataList.result[1]
                it.collectionLists[3] = dataList.result[2]
            }
        }
    }

    // due again one hour after the last update
    fun isUpdateDue(userId: String): Boolean {
        // A user with no stored time reads 0, so the first check is always due.
        return System.currentTimeMillis() - prefs.getLong(lastUpdatedKey(userId), 0) >= 3600000L
    }

}
