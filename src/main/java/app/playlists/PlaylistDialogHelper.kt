/*
 * Shared by both playlist fragments for naming and creating playlists. showCreateDialog opens an
 * input dialog prefilled by defaultPlaylistName and hands the typed text to a completion callback,
 * which in both fragments is their createPlaylist. createPlaylist keeps a loading dialog up during
 * the repository call and returns a task that callers chain their reload onto.
 */
package app.playlists

import android.content.Context
import app.collection.CollectionService
import app.media.CollectionInfo
import widget.LoadingDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.input.input
import com.google.android.material.textfield.TextInputLayout
import com.parse.ParseUser
import bolts.Task

object PlaylistDialogHelper {

    fun createPlaylist(name: String, context: Context, contentRepository: CollectionService): Task<Unit> {
        val progress = LoadingDialog(context, "Creating...").show()
        // continueWith runs whether creation succeeded or failed, so the loading dialog is always
        // dismissed, on the UI thread.
        return contentRepository.createCollection(name).continueWith(
                { progress.dismiss() },
                Task.UI_THREAD_EXECUTOR)
    }

    fun showCreateDialog(context: Context, currentPlaylists: List<CollectionInfo>, completion: (name: String) -> Unit) {
        MaterialDialog(context).show {
            title(null, "New Playlist")
            input(hint = null,
                    hintRes = null,
                    prefill = defaultPlaylistName(currentPlaylists),
                    callback = { dialog, text ->
                        dialog.dismiss()
                        completion(text.toString())
                    })
            positiveButton(null, "Create")
            negativeButton(null, "Cancel")
            getInputLayout().run {
                hint = "Name"
                endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
            }
        }
    }

    // First "Playlist #n" after the user's collection counter that no existing playlist uses
    fun defaultPlaylistName(playlists: List<CollectionInfo>): String {
        val existingNames = playlists.map { it.name }
        // With no signed-in user the count starts at 0. For example, a counter of 3 and an
        // existing "Playlist #4" skip #4 and return "Playlist #5".
        var count = ParseUser.getCurrentUser()?.getInt("collectionCounter") ?: 0
        var newName: String
        do {
            newName = "Playlist #${++count}"
        } while (newName in existingNames)
        return newName
    }
}
