/*
 * Models a media collection stored in Realm and built from Parse objects: a program, a local list
 * such as favorites or history, or a user or system playlist. Most behaviour branches on
 * collectionId ranges and userId. Programs use -299..-100, local lists -2 to -5, and unowned ids
 * of -1000 or lower count as the user's own playlists. Title, subtitle, referrer and icon all
 * derive from those values. The companion holds the fixed program table and the shared local lists
 * that findCollectionInfo resolves ids against.
 */
package app.links

import android.content.Context
import androidx.core.content.ContextCompat
import app.media.CollectionInfo
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.parse.ParseObject
import com.parse.ParseQuery
import vn.dalrarix.VOALearningEnglish.MainApplication
import com.parse.ParseUser
import app.analytics.Referrer
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.Date
import vn.dalrarix.VOALearningEnglish.R

/**
 * The default collectionId, Int.MIN_VALUE, is at most -1000, so an unset collection with a null
 * userId counts as a playlist, as my playlist and as having a cover.
 */
open class MediaCollection(
    override var userId: String? = null,
    override var collectionId: Int = Int.MIN_VALUE,
    override var name: String = ""
) : RealmObject(), CollectionInfo, Serializable {
    /**
     * These default to construction time; fromParseObject overwrites them with the server's
     * values.
     */
    override var createdAt: Date? = Date()
    override var updatedAt: Date? = Date()
    override var userName: String? = null
    override var branchLink: String? = null
    /**
     * copy() carries the key over, so a copy has the same Realm primary key as its source.
     */
    @PrimaryKey
    override var objectId: String? = null

    // Not stored by Realm
    @Ignore
    override var itemCount: Int = 0

    /**
     * Builds a new instance with every field copied, including the ignored itemCount.
     */
    override fun copy(): CollectionInfo {
        return MediaCollection(userId, collectionId, name).also {
            it.objectId = objectId
            it.userName = userName

            it.branchLink = branchLink
            it.createdAt = createdAt
            it.updatedAt = updatedAt
            it.itemCount = itemCount
        }
    }

    fun asReferrer(): Referrer {
        // For example, -2 (Favorites) passes isPlaylist and gives ("playlist", "-2"). -105 is a
        // program, not a playlist, so it gives ("collection", "-105"). -300 carries no id.
        return when (collectionId) {
            -100,
            -200 -> Referrer("home", collectionId.toString())
            -300 -> Referrer("search", null)
            else -> {
                if (isPlaylist) {
                    Referrer("playlist", collectionId.toString())
                } else {
                    Referrer("collection", collectionId.toString())
                }
            }
        }
    }

    /**
     * This is true for real owners and also for "system::liked"; only the suggested system user
     * and a null owner are excluded.
     */
    override val isLikedPlaylist: Boolean get() {
        return userId != null && userId != USER_ID_SYSTEM_SUGGESTED
    }

    override val isMyPlaylist: Boolean get() {
        return userId == null && collectionId <= -1000
    }

    override val isSystemPlaylist: Boolean get() {
        return userId == USER_ID_SYSTEM_SUGGESTED || userId == USER_ID_SYSTEM_LIKED
    }

    // Ids from -99 upward and from -1000 downward belong to playlists
    override val isPlaylist: Boolean get() {
        // So ids -999..-100, which covers every program and -300, are not playlists, while local
        // lists -2 to -5 and non-negative ids are.
        return collectionId >= -99 || collectionId <= -1000
    }

    override val isSuggestedPlaylist: Boolean get() {
        return userId == USER_ID_SYSTEM_SUGGESTED
    }

    /**
     * This covers audio programs -199..-100 and video programs -299..-200, including the two
     * latest feeds -100 and -200.
     */
    val isProgram: Boolean
        get() = collectionId in -299..-100

    /**
     * Local lists -2 to -5 and any id from -99 to -1 get no cover.
     */
    fun hasCover() = collectionId >= 0 || collectionId <= -100

    val subtitle: String?
        get() = when {
            // Branch order matters: an unowned collection always shows its count ("1 item", "0
            // items", "3 items"). System users are checked before userName, so a system playlist
            // shows the default editor name even when userName is set.
            userId == null -> {
                if (itemCount == 1) "1 item" else "$itemCount items"
            }
            isSystemPlaylist -> {
                "by $DEFAULT_SYSTEM_USER_NAME"
            }
            userName != null -> {
                "by $userName"
            }
            else -> null
        }

    /**
     * Both latest feeds have empty names in PROGRAMS, so they get fixed titles here.
     */
    val title: String
        get() = when (collectionId) {
            -100 -> "Latest Audios"
            -200 -> "Latest Videos"
            else -> name
        }

    /**
     * For example, a playlist named "Mix" owned by "system::suggested" gives "Mix by App Editor".
     * An owned collection with no userName that is not a system playlist gives just "Mix".
     */
    val mediaDescription: String
        get() = if (userId == null || subtitle == null) title
            else "$title $subtitle"

    /**
     * Only -4, -3 and -2 get their own icons. Every other id, including -5 and all programs, gets
     * the playlist icon; all icons are 16dp in the primary colour.
     */
    fun icon(context: Context): IconicsDrawable {
        val color = ContextCompat.getColor(
            context, R.color.colorPrimary)

        return when (collectionId) {
            -4 -> IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_time_restore)
                .apply {
                    sizeDp = 16
                    colorInt = color }

            -3 -> IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_download)
                .apply {
                    sizeDp = 16
                    colorInt = color }

            -2 -> IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_favorite_outline)
                .apply {
                    sizeDp = 16
                    colorInt = color }

            else -> IconicsDrawable(context, MaterialDesignIconic.Icon.gmi_playlist_audio)
                .apply {
                    sizeDp = 16
                    colorInt = color }
        }
    }

    // Members the older screens call (fragments/BaseRecyclerFragment), on the collection service
    // and the server data source the current lists use.

    /** The items stored locally for this collection, in the order the collection service lists them. */
    fun getLocalItems(reload: Boolean): MutableList<Any> =
        ArrayList<Any>(MainApplication.getInstance().collectionService.getCollectionItems(this))

    /** Programs (including the latest audios -100 and videos -200) are read page by page from the server. */
    fun hasRemoteData(): Boolean = isProgram

    /**
     * The server query for one page (30 items) from [offset]: the program's articles (-199..-100) or
     * videos (-299..-200), filtered by the program name unless it is blank. Null for other
     * collections, which have nothing to fetch.
     */
    fun createParseQuery(filter: String?, offset: Int): ParseQuery<ParseObject>? {
        // The else branch returns from the whole function, so no query is built for ids outside
        // -299..-100.
        val type = when (collectionId) {
            in -199..-100 -> "Article"
            in -299..-200 -> "Video"
            else -> return null
        }
        // -100 and -200 have empty names, so they query all articles or videos with no program
        // filter.
        val params = if (name.trim().isNotEmpty()) mapOf<String, Any>("program" to name.trim()) else null
        // Each page covers 30 items, so the page after one at offset 0 starts at offset 30.
        return MainApplication.getInstance().contentDataSource.buildItemQuery(type, params, offset, 30)
    }

    companion object {
        const val DEFAULT_SYSTEM_USER_NAME = "App Editor"
        const val USER_ID_SYSTEM_LIKED = "system::liked"
        const val USER_ID_SYSTEM_SUGGESTED = "system::suggested"

        // Programs keyed by collection id: audio from -100, video from -200
        val PROGRAMS = listOf(
            MediaCollection(null, -100, ""),
            MediaCollection(null, -101, "America's National Parks"),
            MediaCollection(null, -102, "American Mosaic"),
            MediaCollection(null, -103, "American Stories"),
            MediaCollection(null, -104, "As It Is"),
            MediaCollection(null, -105, "Business"),
            MediaCollection(null, -106, "Education"),
            MediaCollection(null, -107, "Everyday Grammar"),
            MediaCollection(null, -108, "Health Report"),
            MediaCollection(null, -109, "In the News"),
            MediaCollection(null, -110, "Personal Technology"),
            MediaCollection(null, -111, "Science in the News"),
            MediaCollection(null, -112, "The Making of a Nation"),
            MediaCollection(null, -113, "The Year in Review"),
            MediaCollection(null, -114, "This is America"),
            MediaCollection(null, -115, "VOA Newscast"),
            MediaCollection(null, -116, "What's Trending?"),
            MediaCollection(null, -117, "Words and Their Stories"),
            MediaCollection(null, -118, "People in America"),
            MediaCollection(null, -119, "America's Presidents"),
            MediaCollection(null, -120, "Arts & Culture"),
            MediaCollection(null, -121, "Ask a Teacher"),
            MediaCollection(null, -122, "U.S. History"),
            MediaCollection(null, -123, "Health & Lifestyle"),
            MediaCollection(null, -124, "Science & Technology"),
            MediaCollection(null, -200, ""),
            MediaCollection(null, -201, "Agriculture Report"),
            MediaCollection(null, -202, "Economics Report"),
            MediaCollection(null, -203, "Education Report"),
            MediaCollection(null, -204, "Health Report"),
            MediaCollection(null, -205, "Lifestyles"),
            MediaCollection(null, -206, "Technology Report"),
            MediaCollection(null, -207, "News Words"),
            MediaCollection(null, -208, "English in a Minute"),
            MediaCollection(null, -209, "English @ the Movies"),
            MediaCollection(null, -210, "Everyday Grammar TV"),
            MediaCollection(null, -211, "Talk2Us"),
            MediaCollection(null, -212, "Learning English TV"),
            MediaCollection(null, -213, "America's National Parks"),
            MediaCollection(null, -214, "People in America"),
            MediaCollection(null, -215, "How to Pronounce"),
            MediaCollection(null, -216, "Let's Learn English - Level 1"),
            MediaCollection(null, -217, "Let's Learn English - Level 2"),
            MediaCollection(null, -218, "Let's Teach English")
        ).map { Pair(it.collectionId, it) }
            .toMap()

        /**
         * These instances are shared and their fields are mutable, so a change made through
         * findCollectionInfo's result is seen by every holder.
         */
        val FAVORITES = MediaCollection(collectionId = -2, name = "Favorites")

        val OFFLINE = MediaCollection(collectionId = -3, name = "Offline")

        val HISTORY = MediaCollection(collectionId = -4, name = "History")

        val UNFAVORITES = MediaCollection(collectionId = -5, name = "Unfavorites")

        /**
         * Has collectionId Int.MIN_VALUE, an empty name and no owner.
         */
        val UNKNOWN = MediaCollection()

        @Suppress("SpellCheckingInspection")
        @JvmStatic
        fun fromParseObject(parseObject: ParseObject): MediaCollection {
            return MediaCollection().also {
                it.objectId = parseObject.objectId

                it.userId = parseObject.getString("uid")
                it.collectionId = parseObject.getInt("collection_id")
                // A missing name becomes an empty string, so title never sees null.
                it.name = parseObject.getString("name") ?: ""
                it.branchLink = parseObject.getString("branch_link")
                // userName is filled only when the owner entry is a ParseUser whose "name" is a
                // String; otherwise it stays null and subtitle falls through to null for
                // non-system owners.
                if (parseObject.containsKey("owner")) {
                    it.userName = (parseObject["owner"] as? ParseUser)?.get("name") as? String
                }
                it.createdAt = parseObject.createdAt
                it.updatedAt = parseObject.getUpdatedAt()
            }
        }

        /** The program or local collection (-2 to -5) of this id; any other id gets a collection of its own. */
        @JvmStatic
        fun findCollectionInfo(collectionId: Int): MediaCollection =
            PROGRAMS[collectionId]
                ?: listOf(FAVORITES, OFFLINE, HISTORY, UNFAVORITES).firstOrNull { it.collectionId == collectionId }
                ?: MediaCollection(null, collectionId, "")
    }
}
