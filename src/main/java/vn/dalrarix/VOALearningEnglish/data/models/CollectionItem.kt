/*
 * A Realm record that places one item, given by its type and id, in a user's numbered collection,
 * with an order position and a random UUID as its key.
 */
package vn.dalrarix.VOALearningEnglish.data.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID
import media.CollectionEntry

open class CollectionItem : RealmObject, CollectionEntry {
    @PrimaryKey
    var uuid: String? = UUID.randomUUID().toString()

    var activityId: String? = null

    override var userId: String? = null

    override var collectionId: Int = 0

    override var itemType: String = ""

    override var itemId: Int = 0

    override var order: Int = 0

    constructor(
        userId: String?,
        collectionId: Int,
        itemType: String,
        itemId: Int
    ) {
        this.collectionId = collectionId
        this.itemType = itemType
        this.itemId = itemId
        this.userId = userId
    }
    /**
     * Realm needs this no-argument constructor to create instances when it reads stored records.
     */
    constructor()
}
