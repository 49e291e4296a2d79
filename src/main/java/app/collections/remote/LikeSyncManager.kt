/*
 * Pushes locally recorded likes and unlikes of articles and videos to a Parse backend and mirrors
 * each confirmed result into Realm. setupRealmConfig installs the default Realm configuration and
 * its schema migration. runMigrationAndSync then opens that Realm so any pending migration runs,
 * and passes the configuration to syncPendingLikes and syncPendingUnlikes. Those query pending
 * CollectionItem rows and start one Parse request per item. On success the apply methods open a
 * fresh Realm, adjust the matching likeCount, and update or delete the item.
 */
package app.collections.remote

import app.links.fromCollectionItem
import app.media.ItemRef
import com.parse.ParseObject
import bolts.Task
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import java.util.Date
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.CollectionItem
import vn.dalrarix.VOALearningEnglish.data.models.Video

object LikeSyncManager {

    /**
     * Bolts runs the whole migration and sync on its background executor, so the calling thread
     * does not wait on Realm or network work.
     */
    public fun runSyncInBackground() {
        bolts.Task.callInBackground{
            runMigrationAndSync()
        }
    }

    public fun runMigrationAndSync() {
        // Opening and at once closing the default instance makes Realm run the migration, if the
        // stored schema is older than version 8, before the sync queries read any data.
        Realm.getDefaultInstance().close()
        val realmConfig = Realm.getDefaultConfiguration()
        // Nothing is synced unless a default configuration exists, so setupRealmConfig has to run
        // before this.
        if (realmConfig != null) {
            syncPendingLikes(realmConfig)
            syncPendingUnlikes(realmConfig)
        }
    }

    public fun setupRealmConfig() {
        // The blocks are cumulative and run in ascending order: a file at version 0 passes through
        // all eight, while one at version 5 passes only through the blocks for 6, 7 and 8. Each ?.
        // chain skips its step when the named class is absent from the schema.
        val migration = RealmMigration { realm, oldVersion, newVersion ->
            // DynamicRealm exposes an editable schema

                val schema = realm.schema
                val booleanType = Boolean::class.java

                if (oldVersion < 1) {
                    val articleSchema = schema.get("Article")
                    articleSchema?.addField("dynamicLink", String::class.java)
                }

                if (oldVersion < 2) {
                    val articleSchema = schema.get("Article")
                    articleSchema?.removeField("parseUrl")?.addField("audio_hq", String::class.java)

                    val videoSchema = schema.get("Video")
                    videoSchema?.removeField("parseUrl")?.addField("hq_ok", booleanType)?.addField("mobile_ok", booleanType)
                }

                if (oldVersion < 3)
                {
                    val articleSchema = schema.get("Article")
                    articleSchema?.removeField("dropboxUrl")?.addField("audio_caption_ok", booleanType)?.setNullable("audio_caption_ok", false)
                }

                if (oldVersion < 4) {
                    val articleSchema = schema.get("Article")
                    articleSchema?.addField("branchLink", String::class.java)
                }

                if (oldVersion < 5) {
                    val collectionItemSchema = schema.get("CollectionItem")
                    collectionItemSchema?.setNullable("itemType", true)
                }

                if (oldVersion < 6)
                {
                    val videoSchema = schema.get("Video")
                    videoSchema?.removeField("linkUrl")
                        ?.removeField("mobile_ok")
                        ?.removeField("hq_ok")
                        ?.removeField("cfUrl")
                        ?.removeField("dropboxUrl")
                        ?.addField("video_mobile", String::class.java)
                        ?.addField("video_hq", String::class.java)
                }

                if (oldVersion < 7) {
                    val articleSchema = schema.get("Article")
                    articleSchema?.addField("objectId", String::class.java)
                    val videoSchema = schema.get("Video")
                    videoSchema?.addField("objectId", String::class.java)
                }

                if (oldVersion < 8)
                {
                    val articleSchema = schema.get("Article")
                    articleSchema?.removeField("dynamicLink")

                    val videoSchema = schema.get("Video")
                    videoSchema?.addField("branchLink", String::class.java)


                    val collectionInfoSchema = schema.get("CollectionInfo")
                    // removePrimaryKey comes before addPrimaryKey because a class can hold only
                    // one primary key, which here moves to objectId.
                    collectionInfoSchema?.setNullable("name", true)?.removePrimaryKey()
                        ?.addPrimaryKey("objectId")?.addField("userId", String::class.java)
                        ?.addField("userName", String::class.java)
                        ?.addField("branchLink", String::class.java)
                        ?.addField("createdAt", Date::class.java)
                        ?.addField("updatedAt", Date::class.java)

                    val collectionItemSchema = schema.get("CollectionItem")
                    collectionItemSchema?.addField("userId", String::class.java)
                }

        }
        // Version 8 is the one the last block (oldVersion < 8) migrates up to.
        val config = RealmConfiguration.Builder()
            .schemaVersion(8) // Must be bumped when the schema changes
            .migration(migration) // Migration to run instead of throwing an exception
            .build()

        Realm.setDefaultConfiguration(config)
    }

    public fun syncPendingLikes(realmConfig: RealmConfiguration) {
        val repo = ParseCollectionRepository()
        val realm = Realm.getInstance(realmConfig);

        // Selects items with collectionId -2 that have no activityId yet. Once applyLikeOnSuccess
        // stores an activityId, the item no longer matches this query.
        for (item: CollectionItem in realm.where(CollectionItem::class.java).equalTo("collectionId", -2).isNull("activityId").findAll()) {
            // Items that ItemRef cannot be built from are skipped and still match on the next run.
            val itemRef = ItemRef.fromCollectionItem(item) ?: continue
            // A detached copy is used because the callback can run after realm.close() below, when
            // managed objects can no longer be read.
            val likedItem = realm.copyFromRealm(item)
            // Only success is handled, so a failed request leaves the item matching this query for
            // a later run.
            repo.likeItem(itemRef).onSuccess { task ->
                applyLikeOnSuccess(realmConfig, likedItem, task) }
        }
        realm.close()
    }

    public fun syncPendingUnlikes(realmConfig: RealmConfiguration) {
        val repo = ParseCollectionRepository()
        val realm = Realm.getInstance(realmConfig)

        // Selects every row with collectionId -5. Each one is deleted on success, so a processed
        // row is not picked up again.
        for (item in realm.where(CollectionItem::class.java).equalTo("collectionId", -5).findAll()) {
            val itemRef = ItemRef.fromCollectionItem(item) ?: continue
            val unlikedItem: CollectionItem = realm.copyFromRealm(item)
            // The remote like objects for the item are fetched first; applyUnlikeOnSuccess deletes
            // them.
            repo.fetchLikeStatus(itemRef).onSuccess { task -> applyUnlikeOnSuccess(realmConfig, unlikedItem, task) }
        }
        realm.close()
    }

    /**
     * Stores the server objectId as the item's activityId and adds one to likeCount, all in one
     * transaction; for example, 4 becomes 5. The count belongs to the Article matched by
     * articleId, or to the Video matched by videoId for any other itemType, null included. If no
     * row matches, no count changes.
     */
    private fun applyLikeOnSuccess(realmConfig: RealmConfiguration, item: CollectionItem, task: Task<ParseObject>) {
        val realm = Realm.getInstance(realmConfig)
        realm.beginTransaction()
        item.activityId = task.getResult().objectId
        realm.copyToRealmOrUpdate(item)
        if (item.itemType == "Article") {
            val article: Article? = realm.where(Article::class.java).equalTo("articleId", item.itemId).findFirst()
            if (article != null) {
                article.likeCount = article.likeCount + 1
            }
        }
        else {
            val video: Video? = realm.where(Video::class.java).equalTo("videoId", item.itemId).findFirst()
            if (video != null) {
                video.likeCount = video.likeCount + 1
            }
        }
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Queues deletion of each returned Parse object. Then, in one transaction, it lowers the
     * matching likeCount by one (5 becomes 4) and removes the item. The count is lowered even when
     * the returned list is empty.
     */
    private fun applyUnlikeOnSuccess(realmConfig: RealmConfiguration, item: CollectionItem, task: Task<List<ParseObject>>) {
        for (parseObject: ParseObject in task.getResult()) {
            // deleteEventually queues the delete for later sending, so this loop does not wait on
            // the network.
            parseObject.deleteEventually()
        }
        val realm = Realm.getInstance(realmConfig)
        realm.beginTransaction()
        if (item.itemType == "Article") {
            val article: Article? = realm.where(Article::class.java).equalTo("articleId", item.itemId).findFirst()
            if (article != null) {
                article.likeCount = article.likeCount - 1
            }
        }
        else {
            val video: Video? = realm.where(Video::class.java).equalTo("videoId", item.itemId).findFirst()
            if (video != null) {
                video.likeCount = video.likeCount - 1
            }
        }
        // The item is a detached copy, so it is written back first to get a managed object that
        // deleteFromRealm can remove.
        realm.copyToRealmOrUpdate(item).deleteFromRealm()
        realm.commitTransaction()
        realm.close()
    }

}
