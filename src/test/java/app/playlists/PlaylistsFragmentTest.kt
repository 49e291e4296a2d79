/*
 * Drives the Playlists tab of Home and the viewer's add-to-playlist sheet under Robolectric
 * against the local server. It checks collection counts, suggested playlists, creating a playlist
 * after sign-in, refusing an empty name, and adding and removing an item. Each test starts signed
 * out, then uses signIn, playlistsTab and the view helpers, which find list rows by their visible
 * text. Server calls answer on other threads, so every check that depends on them first waits in
 * settleUntil, which runs the main looper until a condition holds.
 */
package app.playlists

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.analytics.Referrer
import app.collection.CollectionService
import app.di.AppNavigator
import app.links.MediaCollection
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import java.io.File
import media.player.ParseSessionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import vn.dalrarix.VOALearningEnglish.AppComponent_HiltComponents_SingletonC.AppComponent_HiltComponents_SingletonCImpl
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerActivity

/**
 * The Playlists tab of Home and the add-to-playlist sheet of the viewer, on the local server's
 * seed (server/seed.json: the learner's "Playlist #1", the suggested "Starter Pack").
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlaylistsFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * The Hilt singleton component is cast to its generated implementation so the tests can reach
     * providers directly.
     */
    private val graph = app.generatedComponent() as AppComponent_HiltComponents_SingletonCImpl
    /**
     * Declared as a getter, so each use asks the provider again rather than keeping one instance
     * from construction.
     */
    private val service get() = graph.collectionServiceProvider.get() as CollectionService

    @Before
    fun signedOut() {
        // Robolectric's application holds no permission until one is granted, so this one is given
        // before each test.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE)
        // Both the Firebase and the Parse sessions are cleared, so no test inherits a signed-in
        // user from an earlier one.
        FirebaseAuth.getInstance().signOut()
        ParseUser.logOut()
    }

    /** What the sign-in stand-in's screen and SignInResultHandler do for the seed's learner. */
    private fun signIn() {
        // The account the sign-in screen gives (an account without an email cannot sync to a
        // Parse user that has one)
        FirebaseAuth.getInstance().signIn(FirebaseUser("local-learner", "Local Learner", "local-learner@example.com", "password"))
        // fetchIdToken returns a task that completes off the main thread; the looper keeps running
        // until it is done, and the test stops here if the task failed.
        val login = ParseSessionHelper.fetchIdToken()
        settleUntil { login.isCompleted }
        assertFalse(login.isFaulted)
    }

    private fun playlistsTab(): Pair<FragmentActivity, View> {
        // The entry activity is taken from the package's launch intent rather than named, so the
        // test builds whatever activity the manifest declares as the launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<FragmentActivity>
        val home = Robolectric.buildActivity(type, launch).setup().get()
        // Selecting the favorites item shows the Playlists tab; idling lets the fragment
        // transaction run before the fragment is looked up.
        home.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_favorites
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the tab fragment is missing or present twice.
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<PlaylistsFragment>().single()
        return home to fragment.requireView()
    }

    /**
     * Polls for up to 30 seconds, running queued main-looper work and sleeping 20 ms between
     * checks. It returns without failing on timeout, so the caller's assertion reports the
     * failure. The last idle runs work posted by the final change.
     */
    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects visible TextViews depth-first; a hidden group hides its whole subtree, because
     * visibility is checked before recursing.
     */
    private fun texts(view: View): List<TextView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Matches the whole text exactly and returns the first match in tree order, or null.
     */
    private fun text(view: View, text: String) = texts(view).firstOrNull { it.text.toString() == text }

    /** The row of the list that shows the text. */
    private fun row(view: View, text: String): View {
        // Climbs from the matching text up to the child directly under the RecyclerView, which is
        // the item view; the !! fails here if the text is not shown.
        var row: View = text(view, text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    private fun subtitleOf(view: View, title: String) =
        row(view, title).findViewById<TextView>(R.id.subtitle)!!.text.toString()

    @Test
    fun listsLocalCollectionsAndPlaylists() {
        signIn()
        // The favorite is stored locally before the tab is built, so the first display already
        // counts it.
        service.addToCollection(article(101, "How to Make Small Talk"), MediaCollection.FAVORITES)
        val (_, view) = playlistsTab()
        // Starter Pack comes from the server, so its appearance shows that the remote part of the
        // list has loaded.
        settleUntil { text(view, "Starter Pack") != null }

        // Subtitles give counts, with "item" singular for one and "items" for zero.
        assertEquals("1 item", subtitleOf(view, "Favorites"))
        assertEquals("0 items", subtitleOf(view, "Offline"))
        assertEquals("0 items", subtitleOf(view, "History"))
        assertTrue(text(view, "Playlist #1") != null)
        assertTrue(text(view, "Playlists for you") != null)
        assertEquals("by ${MediaCollection.DEFAULT_SYSTEM_USER_NAME}", subtitleOf(view, "Starter Pack"))
    }

    @Test
    fun creatingAPlaylistSignedOutAsksSignInThenCreatesIt() {
        val (home, view) = playlistsTab()
        // While signed out, Create new starts the sign-in flow for a result instead of opening the
        // name dialog.
        text(view, "Create new")!!.performClick()

        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(AuthUI.ACTION_SIGN_IN, request.intent.action)
        // The sign-in activity is built from the requested intent and its result code is passed
        // back to Home; Home then has a Parse user and opens the name dialog.
        val signIn = Robolectric.buildActivity(KickoffActivity::class.java, Intent(request.intent)).setup().get()
        shadowOf(home).receiveResult(request.intent, shadowOf(signIn).resultCode, Intent())
        settleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        assertTrue(ParseUser.getCurrentUser() != null)

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val name = dialog.getInputField().text.toString()
        // The dialog pre-fills a numbered default name such as "Playlist #2".
        assertTrue(name.matches(Regex("Playlist #\\d+")))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        settleUntil { text(view, name) != null }

        // The server is queried directly to confirm the owner, and the playlist is deleted
        // afterwards so later runs start from the seed again.
        val created = ParseQuery.getQuery<ParseObject>("Collection").whereEqualTo("name", name).first
        assertEquals(ParseUser.getCurrentUser().objectId, created.getParseObject("owner")!!.objectId)
        created.delete()
    }

    @Test
    fun anEmptyNameIsRefused() {
        signIn()
        val (_, view) = playlistsTab()
        text(view, "Create new")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The positive button is enabled for the pre-filled name and turns off as soon as the
        // field is empty.
        assertTrue(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
        dialog.getInputField().setText("")
        assertFalse(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
    }

    @Test
    fun addsAnItemToAPlaylistAndRemovesIt() {
        signIn()
        // The user's playlists are fetched and awaited before the viewer opens.
        val fetch = service.fetchMyPlaylists()
        settleUntil { fetch.isCompleted }
        val item = article(103, "Sleep and Your Health")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        (graph.appNavigatorProvider.get() as AppNavigator).openContent(item, null, Referrer("test", null), host)
        val viewer = Robolectric.buildActivity(ContentsViewerActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        shadowOf(viewer).clickMenuItem(R.id.add_to_playlist)
        settleUntil { viewer.supportFragmentManager.findFragmentByTag("BottomPlaylistFragment")?.view != null }
        val sheet = viewer.supportFragmentManager.findFragmentByTag("BottomPlaylistFragment") as AddToPlaylistFragment
        settleUntil { text(sheet.requireView(), "Playlist #1") != null }
        val playlist = service.getCollections().single { it.name == "Playlist #1" }
        // Membership is read from the service, so both the stored state and the row's checkbox are
        // checked.
        fun member() = service.getCollectionItems(item, null).any { it.collectionId == playlist.collectionId }

        // The first click adds the item and the second removes it; the row is looked up again each
        // time because the list may rebind its views.
        row(sheet.requireView(), "Playlist #1").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(member())
        assertTrue(row(sheet.requireView(), "Playlist #1").findViewById<CheckBox>(R.id.checkbox)!!.isChecked)

        row(sheet.requireView(), "Playlist #1").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(member())
        assertFalse(row(sheet.requireView(), "Playlist #1").findViewById<CheckBox>(R.id.checkbox)!!.isChecked)
    }

    /**
     * The HTML is read from the server's media folder by a path relative to the working directory,
     * so the test must run from the project root.
     */
    private fun article(id: Int, title: String) = Article().apply {
        articleId = id
        this.title = title
        duration = 2
        cfUrl = "http://127.0.0.1:1337/media/articles/$id.html"
        audio = "http://127.0.0.1:1337/media/audio.mp3"
        htmlContent = File("server/media/articles/$id.html").readText()
    }
}
