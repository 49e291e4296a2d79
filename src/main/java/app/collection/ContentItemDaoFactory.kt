/*
 * Makes a ContentItemDao that works within the given open Realm.
 */
package app.collection

import app.dao.ContentItemDao
import io.realm.Realm

interface ContentItemDaoFactory {
    fun create(realm: Realm): ContentItemDao
}
