/*
 * Gives each Realm instance its own DAO for collection records of the class passed in. A record is
 * matched by objectId, or else by the pair of userId and collectionId. save and delete use the
 * same match and make each change in one transaction.
 */
package collection

import app.collection.CollectionInfoDaoFactory
import app.dao.CollectionInfoDao
import app.media.CollectionInfo
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmQuery

/**
 * Collections kept in Realm as objects of [clazz]. A collection is known by its objectId when it
 * has one, else by its user and collection id.
 */
class CollectionInfoDaoFactoryImpl<T>(private val clazz: Class<T>) : CollectionInfoDaoFactory
        where T : RealmModel, T : CollectionInfo {

    override fun create(realm: Realm): CollectionInfoDao = object : CollectionInfoDao {

        fun query(userId: String?, collectionId: Int): RealmQuery<T> =
            realm.where(clazz).equalTo("userId", userId).equalTo("collectionId", collectionId)

        override fun findByObjectId(objectId: String): CollectionInfo? =
            realm.where(clazz).equalTo("objectId", objectId).findFirst()

        override fun find(userId: String?, collectionId: Int): CollectionInfo? =
            query(userId, collectionId).findFirst()

        override fun findByCollectionId(userId: String?, collectionId: Int): CollectionInfo? =
            find(userId, collectionId)

        override fun findAll(): List<CollectionInfo> = realm.where(clazz).findAll()

        // Tries objectId first, and falls back to the userId and collectionId pair when objectId
        // is null or no row has it.
        fun findStored(collectionInfo: CollectionInfo): T? =
            collectionInfo.objectId?.let { realm.where(clazz).equalTo("objectId", it).findFirst() }
                ?: query(collectionInfo.userId, collectionInfo.collectionId).findFirst()

        /** The stored row is replaced by the given values. */
        override fun save(collectionInfo: CollectionInfo) {
            val stored = findStored(collectionInfo)
            // When the caller passes in the stored managed object itself, there is nothing to
            // replace, and deleting it would destroy the object about to be inserted.
            if (stored === collectionInfo) return
            realm.beginTransaction()
            // The old row is removed before the insert, inside the same transaction, so the
            // collection is never stored twice.
            stored?.let { RealmObject.deleteFromRealm(it) }
            realm.insert(collectionInfo as RealmModel)
            realm.commitTransaction()
        }

        override fun delete(collectionInfo: CollectionInfo) {
            // A managed record is deleted as it is; an unmanaged copy is first resolved to its
            // stored row.
            val stored = if (RealmObject.isManaged(collectionInfo as RealmModel)) collectionInfo else findStored(collectionInfo)
            // When there is no row, or the row is already deleted, no transaction is opened.
            if (stored == null || !RealmObject.isValid(stored as RealmModel)) return
            realm.beginTransaction()
            RealmObject.deleteFromRealm(stored as RealmModel)
            realm.commitTransaction()
        }
    }
}
