/*
 * Starts the home activity from the launcher and from various intents, and feeds push messages to
 * the messaging service. The launcher start shows four bottom tabs, and switching tabs hides the
 * other fragments and changes the title. A CONTENT intent forwards its item to the viewer. Deep
 * links select a tab only for a known host, and only article messages post a notification.
 * Deep-link and message handling finish off the main thread, so settle() runs the looper with real
 * sleeps between rounds.
 */
package vn.dalrarix.VOALearningEnglish.ui.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.analytics.Referrer
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.services.RemoteMessagingService
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerActivity

/** The program's start (MainApplication and the launcher), its launch intents and push messages. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()

    /**
     * 40 rounds of running the looper plus a 50 ms sleep, so about 2 s of wall time for background
     * work to post its results.
     */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun startsWithFourTabsAndSwitchesThem() {
        val home = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(app.getString(R.string.app_name), home.supportActionBar!!.title)
        val menu = home.binding.bottomNav.menu
        assertEquals(listOf("Latest audios", "Latest videos", "Programs", "Playlists"),
            (0 until menu.size()).map { menu.getItem(it).title.toString() })

        // Setting selectedItemId goes through the item selection listener, as a tap would.
        home.binding.bottomNav.selectedItemId = R.id.navigation_programs
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(home.fragmentsByItemId.getValue(R.id.navigation_programs).isHidden)
        assertTrue(home.fragmentsByItemId.getValue(R.id.navigation_articles).isHidden)
        assertEquals("Programs", home.supportActionBar!!.title)
    }

    @Test
    fun contentIntentOpensTheItemInTheViewer() {
        // fromPushPayload builds the Article from the same keys a push message uses.
        val article = Article.fromPushPayload(mapOf("id" to "101", "_title" to "How to Make Small Talk", "_objectId" to "a101"))
        val home = launch(Intent(app, HomeActivity::class.java)
            .setAction("vn.dalrarix.intent.action.CONTENT")
            .putExtra("item", article)
            .putExtra("referrer", Referrer("notification", null)))
        // Home forwards the item straight to the viewer, so the next started activity is
        // ContentsViewerActivity.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ContentsViewerActivity::class.java.name, started.component!!.className)
        assertEquals(101, (started.getSerializableExtra("item") as Article).articleId)
    }

    @Test
    fun deepLinksSelectTheirTabAndUnknownHostsAreDropped() {
        // A programs link on the known host selects the videos tab once the deep link result has
        // arrived.
        val home = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/programs/200")))
        settle()
        assertEquals(R.id.navigation_videos, home.binding.bottomNav.selectedItemId)

        home.binding.bottomNav.selectedItemId = R.id.navigation_articles
        home.intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/programs/200"))
        // The result is passed in by hand with the intent's own URL; an unknown host leaves the
        // articles tab selected.
        home.handleDeepLinkResult(home, org.json.JSONObject().put("\$canonical_url", home.intent.dataString))
        assertEquals(R.id.navigation_articles, home.binding.bottomNav.selectedItemId)
    }

    @Test
    fun pushMessagePostsANotificationThatOpensHomeAndOtherFormatsPostNothing() {
        val service = Robolectric.buildService(RemoteMessagingService::class.java).create().get()
        val manager = app.getSystemService(NotificationManager::class.java)
        // The quiz format is ignored, so only the article message below posts a notification.
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("fmt" to "quiz", "id" to "9")).build())
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(
            "fmt" to "article", "id" to "101", "_title" to "How to Make Small Talk", "_objectId" to "a101")).build())
        settle()
        val posted = shadowOf(manager).allNotifications
        // Exactly one notification confirms that the quiz message posted nothing.
        assertEquals(1, posted.size)
        val tap = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        assertEquals("vn.dalrarix.intent.action.CONTENT", tap.action)
    }
}
