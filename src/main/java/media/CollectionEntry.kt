package media

import io.realm.RealmModel

/**
 * One item's membership in a collection: the collection (owner and id), the item (type and id) and
 * its place in the collection.
 */
interface CollectionEntry : RealmModel {
    var userId: String?
    var collectionId: Int

    /** "Article" or "Video". */
    var itemType: String
    var itemId: Int
    var order: Int
}
