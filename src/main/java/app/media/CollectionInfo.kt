package app.media

import java.util.Date

/**
 * A collection of items: a program, a local collection (Favorites, Offline, History) or a
 * playlist, the user's own or another's.
 */
interface CollectionInfo {
    /** The owner, null for the user's own and local collections. */
    var userId: String?
    var collectionId: Int
    var name: String
    var createdAt: Date?
    var updatedAt: Date?
    var userName: String?
    var branchLink: String?

    /** Id of the collection on the server, null until it is stored there. */
    var objectId: String?
    var itemCount: Int

    val isLikedPlaylist: Boolean
    val isMyPlaylist: Boolean
    val isSystemPlaylist: Boolean
    val isPlaylist: Boolean
    val isSuggestedPlaylist: Boolean

    fun copy(): CollectionInfo
}
