package vn.dalrarix.VOALearningEnglish.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.di.AppLaunchGate
import app.playlists.PlaylistsFragment
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.parse.ParseUser
import java.util.Date
import media.player.ParseSessionHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ui.home.ProgramListFragment
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.VOALearningEnglish.model.NotificationPayload

/** The older Home, started by explicit intents, on the local server's seed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
class HomeActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS)

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        ParseUser.logOut()
    }

    private fun start(intent: Intent): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent.setClass(app, HomeActivity::class.java)).setup().get()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The screen the Home started next, once it has started one. */
    private fun started(home: HomeActivity): Intent {
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun tabsShowTheLatestItemsProgramsAndPlaylistsAndSearchOpensTheOldSearch() {
        val home = start(Intent(Intent.ACTION_MAIN))
        // Icon tabs; the toolbar names the selected one
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(4, tabs.tabCount)
        assertEquals("Audios", home.supportActionBar!!.title.toString())
        waitFor {
            texts(home.window.decorView).containsAll(listOf("How to Make Small Talk", "Everyday Grammar TV: Ever and Never"))
        }
        assertTrue(home.supportFragmentManager.fragments.any { it is ProgramListFragment })
        assertTrue(home.supportFragmentManager.fragments.any { it is PlaylistsFragment })

        home.findViewById<View>(R.id.search_fab)!!.performClick()
        assertEquals(SearchActivity::class.java.name, started(home).component!!.className)

        tabs.getTabAt(3)!!.select()
        assertEquals("Playlists", home.supportActionBar!!.title.toString())
    }

    @Test
    fun pushDeepLinkAndMediaButtonIntentsOpenTheItemTheyName() {
        val push = start(Intent("vn.dalrarix.VOALearningEnglish.action.PUSH_MESSAGE")
            .putExtra("info", NotificationPayload("article", 103, 103)))
        val reader = started(push)
        assertEquals("vn.dalrarix.VOALearningEnglish.activities.ArticleViewActivity", reader.component!!.className)
        assertEquals(103, (reader.getSerializableExtra("article") as Article).articleId)

        val link = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://media.app.example/Video/202-ever-and-never")))
        val player = started(link)
        assertEquals(202, (player.getSerializableExtra("video") as Video).videoId)
        assertEquals(1, link.findViewById<ViewPager>(R.id.view_pager)!!.currentItem)

        val button = start(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra("info", NotificationPayload("article", 101, 101)))
        assertEquals(101, (started(button).getSerializableExtra("article") as Article).articleId)
    }

    @Test
    fun trialExpiredNoticeShowsOnceToNonVipUsers() {
        FirebaseAuth.getInstance().signIn(FirebaseUser("h14-trial-${System.nanoTime()}", "Tia", "tia@mail.example", "password"))
        val login = ParseSessionHelper.fetchIdToken()
        waitFor { login.isCompleted }
        ParseUser.getCurrentUser().put("trialEnd", Date(System.currentTimeMillis() - 86_400_000L))

        AppLaunchGate.recordPurchase(app, "order-1")
        start(Intent(Intent.ACTION_MAIN))
        assertNull(ShadowDialog.getLatestDialog())

        app.getSharedPreferences("voale.prefs", 0).edit().clear().commit()
        start(Intent(Intent.ACTION_MAIN))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Trial Expired", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertNotNull(ParseUser.getCurrentUser().getDate("trialEndNotified"))
    }
}
