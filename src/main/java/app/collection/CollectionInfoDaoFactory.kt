/*
 * Makes a CollectionInfoDao that works within the given open Realm.
 */
package app.collection

import app.dao.CollectionInfoDao
import io.realm.Realm

interface CollectionInfoDaoFactory {
    fun create(realm: Realm): CollectionInfoDao
}
