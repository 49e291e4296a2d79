/*
 * Gives each Realm instance a DAO for entries that link a content item (itemType, itemId) to a
 * user's collection. Each entry carries an order number. maxOrder gives the highest order in use,
 * findFirst returns the entry holding that order, and detach closes the gap an entry leaves. Every
 * write runs in its own begin and commit transaction on the Realm passed to create.
 */
package collection

import app.collection.CollectionItemDaoFactory
import app.dao.CollectionItemDao
import media.CollectionEntry
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

/**
 * Collection entries kept in Realm as objects of [clazz]. A playlist's entries are listed by
 * descending order, so the newest entry comes first.
 */
class CollectionItemDaoFactoryImpl<T : CollectionEntry>(private val clazz: Class<T>) : CollectionItemDaoFactory {

    override fun create(realm: Realm): CollectionItemDao = object : CollectionItemDao {

        fun query(userId: String?, collectionId: Int): RealmQuery<T> =
            realm.where(clazz).equalTo("userId", userId).equalTo("collectionId", collectionId)

        override fun count(userId: String?, collectionId: Int): Int =
            query(userId, collectionId).count().toInt()

        override fun find(userId: String?, collectionId: Int, itemType: String, itemId: Int): CollectionEntry? =
            query(userId, collectionId).equalTo("itemType", itemType).equalTo("itemId", itemId).findFirst()

        // Sorting by descending order puts the entry with the highest order first; the result is
        // null when the collection is empty.
        override fun findFirst(userId: String?, collectionId: Int): CollectionEntry? =
            query(userId, collectionId).sort("order", Sort.DESCENDING).findFirst()

        // Searches every user and collection, so the result lists each collection that holds the
        // item.
        override fun findAllForItem(itemType: String, itemId: Int): List<CollectionEntry> =
            realm.where(clazz).equalTo("itemType", itemType).equalTo("itemId", itemId).findAll()

        // Playlists come highest order first; other collections come in the order Realm returns
        // them.
        override fun findAllForCollection(userId: String?, collectionId: Int, isPlaylist: Boolean): List<CollectionEntry> =
            if (isPlaylist) query(userId, collectionId).sort("order", Sort.DESCENDING).findAll()
            else query(userId, collectionId).findAll()

        // Builds an unmanaged instance through the class's no-argument constructor; nothing is
        // stored until insert is called.
        override fun create(userId: String?, collectionId: Int, itemType: String, itemId: Int): CollectionEntry =
            clazz.getDeclaredConstructor().newInstance().also {
                it.userId = userId
                it.collectionId = collectionId
                it.itemType = itemType
                it.itemId = itemId
            }

        override fun insert(collectionItem: CollectionEntry) {
            realm.beginTransaction()
            realm.insert(collectionItem)
            realm.commitTransaction()
        }

        override fun delete(collectionItem: CollectionEntry) {
            // An unmanaged or already deleted entry opens no transaction.
            if (!RealmObject.isManaged(collectionItem) || !RealmObject.isValid(collectionItem)) return
            realm.beginTransaction()
            RealmObject.deleteFromRealm(collectionItem)
            realm.commitTransaction()
        }

        override fun deleteAllForCollection(userId: String?, collectionId: Int) {
            realm.beginTransaction()
            // The query runs inside the transaction, so it deletes the rows as they stand at that
            // moment.
            query(userId, collectionId).findAll().deleteAllFromRealm()
            realm.commitTransaction()
        }

        /** 0 for an empty collection. */
        override fun maxOrder(userId: String?, collectionId: Int): Int =
            query(userId, collectionId).max("order")?.toInt() ?: 0

        /** Takes the entry out of its collection's order: the entries above it move down one. */
        override fun detach(collectionItem: CollectionEntry) {
            realm.beginTransaction()
            // Changing managed fields requires the open transaction. For orders 1, 2, 3 and 4,
            // detaching the entry with order 2 turns 3 into 2 and 4 into 3. The detached entry
            // keeps its own order and stays stored.
            query(collectionItem.userId, collectionItem.collectionId).findAll()
                .filter { it.order > collectionItem.order }
                .forEach { it.order -= 1 }
            realm.commitTransaction()
        }
    }
}
