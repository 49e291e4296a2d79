package app.state

import app.media.ContentItem
import io.realm.RealmObject

object ItemStateChecker {
    /** False for an item deleted from the store; unmanaged items are always usable. */
    @JvmStatic
    fun isUsable(item: ContentItem): Boolean = RealmObject.isValid(item)
}
