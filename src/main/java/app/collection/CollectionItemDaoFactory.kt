/*
 * Makes a CollectionItemDao that works within the given open Realm.
 */
package app.collection

import app.dao.CollectionItemDao
import io.realm.Realm

interface CollectionItemDaoFactory {
    fun create(realm: Realm): CollectionItemDao
}
