/*
 * Exercises the collection service as the app wires it: the repository module's factories over
 * Realm and the local Parse server. setUp() resets Parse's static state, starts it again with the
 * app's application id and server URL, and saves the current installation before building the
 * service. await() blocks on a bolts task, and eventually() polls the server for work that runs in
 * the background. Server data outlasts each test, so checks are scoped to this installation or a
 * fresh user.
 */
package app.collections

import android.Manifest
import android.content.Context
import app.collection.CollectionService
import app.collections.remote.LikeSyncManager
import app.collections.remote.ParseCollectionRepository
import app.collections.remote.ParseRealmContentRepository
import app.collections.remote.RepositoryModule
import app.analytics.Referrer
import app.di.BookmarkStore
import app.di.RemoteAppConfig
import app.links.MediaCollection
import app.media.ItemRef
import bolts.Task
import com.parse.Parse
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import io.realm.Realm
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.CollectionItem
import vn.dalrarix.VOALearningEnglish.data.models.Video

/** The collection service against the local Parse server (bash server/run.sh start). */
@RunWith(RobolectricTestRunner::class)
class CollectionServiceTest {
    private lateinit var service: CollectionService

    private fun <T> Task<T>.await(): T {
        // Blocks up to 30 s and fails on timeout; a faulted task rethrows its own error, so a
        // failure shows its cause rather than a null result.
        assertTrue("timed out", waitForCompletion(30, TimeUnit.SECONDS))
        if (isFaulted) throw error
        return result
    }

    /** Polls the server until [check] holds, for at most 20 s. */
    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            // Unlike a silent wait, running out of time fails the test here; the check is
            // evaluated again after each 200 ms sleep.
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(200)
        }
    }

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Granted at install on a device; Parse checks it for saveEventually.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        Realm.init(context)
        // Realm.init must come before any Realm configuration is read or set.
        LikeSyncManager.setupRealmConfig()
        // The app's start set Parse up (for an earlier test's app, and before the grant above, which
        // a device gives at install), so its saveEventually queue never runs: Parse is set up afresh.
        Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }.set(null, null)
        // destroy() clears Parse's static setup so that initialize() below is not skipped for an
        // already set-up Parse.
        Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
        Parse.initialize(Parse.Configuration.Builder(context)
            .applicationId(context.getString(R.string.parse_application_id))
            .server(RemoteAppConfig().serverUrl)
            .build())
        // As at the app's start: the installation that likes and reads point at is on the server.
        ParseInstallation.getCurrentInstallation().saveInBackground().await()
        // Each dependency comes from the same factories the app uses, so the test runs the app's
        // repository stack.
        service = RepositoryModule.provideContentRepository(ParseRealmContentRepository(
            Realm.getDefaultConfiguration()!!,
            RepositoryModule.provideCollectionInfoDao(),
            RepositoryModule.provideCollectionItemDao(),
            RepositoryModule.provideContentItemDao(),
            RepositoryModule.provideContentDataSource(ParseCollectionRepository()),
            BookmarkStore()))
    }

    @Test
    fun latestAudiosAreCachedAndReadBack() {
        val latest = MediaCollection.PROGRAMS.getValue(-100)
        // Fetched items must come back in the seed's order, and the cached read must return the
        // same order.
        val fetched = service.fetchProgramItems("Article", null, 0, 30, latest, emptyList()).await()
        assertEquals(listOf(101, 102, 103), fetched.map { (it as Article).articleId })
        assertEquals(listOf(101, 102, 103), service.getCachedItems(latest).map { (it as Article).articleId })
    }

    @Test
    fun itemsAndCollectionsAreFoundById() {
        assertEquals(202, (service.loadItem(ItemRef(ItemRef.DeepLinkType.VIDEO, "202")).await() as Video).videoId)
        val starter = ParseQuery.getQuery<ParseObject>("Collection").whereEqualTo("name", "Starter Pack").first
        // The collection is found by the objectId the server gave it, which is read from the
        // server first.
        assertEquals(1, service.loadCollection(starter.objectId).await().collectionId)
    }

    @Test
    fun searchFindsArticlesAndVideos() {
        val found = service.search("sleep").await().map { it.globalId() }
        // Both content types are searched, articles listed before videos.
        assertEquals(listOf("article:103", "video:203"), found)
    }

    @Test
    fun anItemOpenedTwiceStaysInHistory() {
        val article = Article().apply { articleId = 101; title = "How to Make Small Talk" }
        service.addToCollection(article, MediaCollection.HISTORY)
        // Adding the same article twice must leave one history entry, not two.
        service.addToCollection(article, MediaCollection.HISTORY)
        assertEquals(listOf(101), service.getCollectionItems(MediaCollection.HISTORY).map { (it as Article).articleId })
    }

    @Test
    fun localSearchFindsATitleWithAnApostrophe() {
        val article = Article().apply { articleId = 101; title = "Don't Give Up"; publishedTime = "2025-05-03" }
        service.addToCollection(article, MediaCollection.HISTORY)
        // The lowercase query matches the capitalised title, so the local search ignores case and
        // keeps the apostrophe.
        assertEquals(listOf(101), service.searchCachedItems("don't").map { (it as Article).articleId })
    }

    @Test
    fun pendingLikesAreSentOnceAndSentLikesNotAgain() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // A like written straight into Realm and never sent, for the sync below to pick up.
        realm.insert(CollectionItem(null, -2, "Article", 102))
        realm.commitTransaction()
        realm.close()
        val article = Article().apply { articleId = 103 }
        // This like goes through the service and is sent at once, so the sync must not send it
        // again.
        service.like(article).await()

        LikeSyncManager.syncPendingLikes(Realm.getDefaultConfiguration()!!)
        fun likes(objectId: String) = ParseQuery.getQuery<ParseObject>("Activity")
            .whereEqualTo("installation", ParseInstallation.getCurrentInstallation())
            .whereEqualTo("object_id", objectId).count()
        eventually { likes("article:102") == 1 }
        // After the first like shows up, a further second lets any duplicate send arrive before
        // the counts are checked for exactly one each.
        Thread.sleep(1000)
        assertEquals(1, likes("article:102"))
        assertEquals(1, likes("article:103"))
    }

    @Test
    fun userCollectionIsCreatedRenamedAndDeleted() {
        // A newly signed-up user with a random name owns no collections, so the list below holds
        // only the one created here.
        ParseUser().apply {
            username = "test-" + UUID.randomUUID()
            setPassword("secret")
        }.signUp()
        val created = service.createCollection("Road trip").await()
        // Collections the user creates get ids of -1000 or below.
        assertTrue(created.collectionId <= -1000)
        assertEquals(listOf("Road trip"), service.getCollections().map { it.name })

        created.name = "Holiday"
        service.updateCollection(created)
        val query = { ParseQuery.getQuery<ParseObject>("Collection").whereEqualTo("objectId", created.objectId) }
        // updateCollection() is not awaited, so the new name is polled for on the server.
        eventually { query().first.getString("name") == "Holiday" }

        service.deleteCollection(created).await()
        // The delete is awaited, so the server and the local list must both be empty at once.
        assertEquals(0, query().count())
        assertTrue(service.getCollections().isEmpty())
    }

    @Test
    fun readIsRecorded() {
        Article().apply { articleId = 101 }.trackRead(Referrer("home", "-100"))
        eventually {
            // The count is taken for this installation only, so reads by other installations are
            // not counted.
            ParseQuery.getQuery<ParseObject>("ArticleRead").whereEqualTo("article_id", 101)
                .whereEqualTo("installation", ParseInstallation.getCurrentInstallation()).count() == 1
        }
    }
}
