/*
 * Each test starts the real app under Robolectric and works against the running local server,
 * whose data outlasts a test run. home() launches the launcher activity, and audiosTab() finds the
 * Latest audios list and waits for it to fill. settleUntil() alternates main-looper runs with real
 * sleeps, so background network work can finish. texts(), text() and row() search only the visible
 * view tree. Server counts are read at the start of a test rather than assumed, because earlier
 * likes persist.
 */
package app.collection2

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.links.MediaCollection
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseQuery
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.CollectionItem
import vn.dalrarix.VOALearningEnglish.ui.CollectionActivity

/**
 * Home's content lists and the collection screen, on the local server's seed (server/seed.json:
 * three published articles, the newest "How to Make Small Talk" with 4 likes; a draft that stays
 * hidden). The screen is tall enough for all three rows to be laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class PlaylistFragmentTest {
    private val app by lazy { ApplicationProvider.getApplicationContext<MainApplication>() }

    /**
     * As on a device, ACCESS_NETWORK_STATE is granted at install, before the app starts: Parse's
     * eventually queue (deleteEventually) runs only when it has it when made. Parse is static, so
     * an earlier test's app may have made one without it; that one is dropped.
     */
    @Before
    fun grantNetworkStateAtInstall() {
        InstrumentationRegistry.getInstrumentation().uiAutomation
            .grantRuntimePermission(javaClass.packageName, Manifest.permission.ACCESS_NETWORK_STATE)
        // The field is private and static, so reflection is needed, and set takes null as its
        // receiver.
        Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }.set(null, null)
    }

    private fun home(): FragmentActivity {
        // The launcher class is read from the launch intent rather than named, so the test follows
        // whichever activity the manifest marks as launcher; setup() takes it through create,
        // start, resume and becoming visible.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<FragmentActivity>
        return Robolectric.buildActivity(type, launch).setup().get()
    }

    /** Home's Latest audios tab, once the seed's items are listed. */
    private fun audiosTab(): PlaylistFragment {
        val home = home()
        // single() throws unless exactly one PlaylistFragment has collection id -100, so a missing
        // or doubled tab fails here.
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<PlaylistFragment>()
            .single { it.viewModel.collectionInfo.collectionId == -100 }
        // The newest seed title appearing marks the seed's list as loaded; waiting for it keeps a
        // test from reading an empty list.
        settleUntil { text(fragment.requireView(), "How to Make Small Talk") != null }
        return fragment
    }

    private fun settleUntil(condition: () -> Boolean) {
        // The deadline is wall-clock time because the work waited on runs on real background
        // threads; the loop gives up silently after 10 s and leaves the failure to the caller's
        // next assertion.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep lets background threads make progress between looper runs; idling alone
            // would spin without letting a network reply arrive.
            Thread.sleep(20)
        }
        // A last idle runs anything posted in the same step that made the condition true, such as
        // a list update queued after the count changed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<TextView> = when {
        // A view that is not VISIBLE is skipped with its whole subtree, so GONE or INVISIBLE rows
        // and labels never match and a hidden draft reads as absent.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only the whole text matches: "Sleep" would not find "Sleep and Your Health".
     */
    private fun text(view: View, text: String) = texts(view).firstOrNull { it.text.toString() == text }

    private fun row(view: View, title: String): View {
        // The !! throws if the title is not visible; climbing parents stops at the view whose
        // parent is a RecyclerView, which is that row's item view.
        var row: View = text(view, title)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    @Test
    fun latestAudiosListTheSeedsPublishedArticles() {
        val view = audiosTab().requireView()
        assertTrue(text(view, "Using Present Perfect for Life Experiences") != null)
        assertTrue(text(view, "Sleep and Your Health") != null)
        // The draft is in the seed but must not be listed.
        assertNull(text(view, "A Story Not Yet Published"))
        // contains rather than equals, so any label around the number still passes.
        assertTrue(row(view, "How to Make Small Talk").findViewById<TextView>(R.id.view_count_text)!!.text.contains("120"))
    }

    @Test
    fun likeAndUnlikeShowTheNewCountAndState() {
        val fragment = audiosTab()
        val view = fragment.requireView()
        // The row is looked up anew on each call, so a row rebuilt after a change is picked up
        // instead of a stale view.
        fun like() = row(view, "Using Present Perfect for Life Experiences").findViewById<TextView>(R.id.btn_toggle_like)
        // Only the digits of the button text are kept, e.g. "♥ 12" becomes "12" and then 12; a
        // text with no digits makes toInt() throw.
        fun shown() = like()!!.text.filter { it.isDigit() }.toString().toInt()
        // first runs the query synchronously and throws if article 102 is not on the server.
        fun serverCount() = ParseQuery.getQuery<ParseObject>("Article").whereEqualTo("article_id", 102).first.getInt("like_count")
        // A pull to refresh: the list is fetched again and the spinner stops when it is in.
        fun refresh() {
            val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
            // onRefresh() is called directly, not through a swipe gesture, so the spinner is
            // turned on by hand; its turning off then signals that the fetch is in.
            swipe.isRefreshing = true
            fragment.onRefresh()
            settleUntil { !swipe.isRefreshing }
        }
        // Other tests' likes stay on the server, so the count starts from the server's.
        val likes = serverCount()
        assertEquals(likes, shown())

        like()!!.performClick()
        // The count must rise by exactly one from the server's starting value.
        settleUntil { shown() == likes + 1 }
        assertEquals(ContextCompat.getColor(app, R.color.like_on), like()!!.currentTextColor)
        // Once the server has saved the like (its id is kept), it counts it.
        settleUntil { Realm.getDefaultInstance().use { realm -> realm.where(CollectionItem::class.java)
            .equalTo("collectionId", -2).equalTo("itemId", 102).findFirst()?.activityId != null } }
        assertEquals(likes + 1, serverCount())
        refresh()
        // After a fresh fetch the shown count must still include the like, so it comes from the
        // server and not only from local state.
        assertEquals(likes + 1, shown())

        like()!!.performClick()
        // The second click removes the like and the count must drop back to the starting value.
        settleUntil { shown() == likes }
        assertEquals(ContextCompat.getColor(app, R.color.like_off), like()!!.currentTextColor)
        // The like is deleted on the server in the background.
        settleUntil { serverCount() == likes }
        assertEquals(likes, serverCount())
        refresh()
        assertEquals(likes, shown())
    }

    @Test
    fun theProgramsTabOpensTheProgramsCollection() {
        val home = home()
        home.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_programs
        // One idle lets the fragment transaction for the selected tab run before its view is
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = home.supportFragmentManager.fragments
            .filterIsInstance<vn.dalrarix.VOALearningEnglish.fragments.ProgramListFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Position 0 is the "Audios" header; 1 is the first audio program, "As It Is".
        grid!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // nextStartedActivity returns the intent the activity tried to start, so no second
        // activity is launched.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, started.component!!.className)
        val program = started.getSerializableExtra("collectionInfo") as MediaCollection
        // The program passed in the intent must have collection id -104.
        assertEquals(-104, program.collectionId)
    }

    @Test
    fun pagingStopsWhenALaterPageBringsNothingNew() {
        val fragment = audiosTab()
        val viewModel = fragment.viewModel
        assertTrue(viewModel.hasMoreItems)

        // The next page starts at the number of items already held; its completion, not its
        // contents, is waited on.
        val page = viewModel.loadPage(viewModel.getItems().size)
        settleUntil { page.isCompleted }
        // The page brought nothing new, so the view model must stop offering more.
        assertFalse(viewModel.hasMoreItems)
    }

    @Test
    fun aRecreatedPlaylistScreenShowsItsRenameAndNotAnotherPlaylists() {
        val controller = Robolectric.buildActivity(CollectionActivity::class.java, Intent(app, CollectionActivity::class.java)
            .putExtra("collectionInfo", MediaCollection(null, -1001, "Road trip"))).setup()
        // recreate() destroys and rebuilds the activity as a configuration change would; the
        // checks below run on the new instance from get().
        controller.recreate()
        val screen = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        // An update for another playlist's id is pushed; the title must stay on this screen's own
        // playlist.
        screen.appGlobal.collectionUpdates.onNext(MediaCollection(null, -1002, "Other playlist"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Road trip", screen.supportActionBar!!.title)

        shadowOf(screen).clickMenuItem(R.id.action_rename)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("Summer holidays")
        // The positive button confirms the new name typed into the MaterialDialog input field; the
        // title must follow it.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Summer holidays", screen.supportActionBar!!.title)
    }

    @Test
    fun removingAnItemAsksFirst() {
        val fragment = audiosTab()
        // Liking the item puts it in the favorites, which the screen opened next lists.
        row(fragment.requireView(), "Sleep and Your Health").findViewById<TextView>(R.id.btn_toggle_like)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val favorites = Robolectric.buildActivity(CollectionActivity::class.java,
            Intent(app, CollectionActivity::class.java).putExtra("collectionInfo", MediaCollection.FAVORITES)).setup().get()
        val list = favorites.supportFragmentManager.fragments.filterIsInstance<PlaylistFragment>().single().requireView()
        settleUntil { text(list, "Sleep and Your Health") != null }
        fun remove() = row(list, "Sleep and Your Health").findViewById<View>(R.id.btn_remove)

        remove()!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(text(list, "Sleep and Your Health") != null)

        remove()!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settleUntil { text(list, "Sleep and Your Health") == null }
        assertNull(text(list, "Sleep and Your Health"))
    }
}
