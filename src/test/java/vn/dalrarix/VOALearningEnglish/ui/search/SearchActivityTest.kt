/*
 * Exercises the search screen under Robolectric with a paused main looper. The screen is opened
 * either from Home, after its first tab has shown the seed titles, or straight from an intent.
 * Tests type or submit queries, deliver ACTION_SEARCH through newIntent, and click suggestions,
 * top searches and history controls. They then inspect the visible view tree, the collection view
 * model's paging state and the search_history.txt file in app storage. Polling helpers mix looper
 * idling with real sleeps, so answers from other threads can reach the views.
 */
package vn.dalrarix.VOALearningEnglish.ui.search

import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.test.core.app.ApplicationProvider
import com.parse.ParseSession
import com.parse.ParseUser
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import viewmodel.BaseViewModel.PagingState
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h2000dp") // tall enough for Home's list to lay out every seed audio
class SearchActivityTest {
    /**
     * A getter rather than a stored value, so every access asks ApplicationProvider for the
     * application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * History is read straight from this file, and the tests expect its first line to be the
     * newest query.
     */
    private val historyFile get() = File(app.filesDir, "search_history.txt")

    /**
     * Starts the launcher, waits until its first tab shows the server's latest audios (which
     * caches them), then opens Search from its menu as a user would.
     */
    private fun openFromHome(): ActivityController<SearchActivity> {
        // Uses the package's launch intent so Home starts as the launcher would start it.
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Searching before this title shows would open Search with no cached titles to suggest
        // from.
        waitFor { texts(home.window.decorView).contains("Sleep and Your Health") }
        shadowOf(home).clickMenuItem(R.id.menu_search)
        // nextStartedActivity consumes the intent Home fired. The controller, not the activity, is
        // returned so a test can later deliver newIntent.
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup()
    }

    /** Opens Search with the intent DefaultAppNavigator.openSearch builds. */
    private fun open(): SearchActivity =
        Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
            .also { idle() }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 20 s of wall time, idling each round so results posted from other threads
     * reach the views. The condition is checked once more after the deadline, and the test fails
     * with "timed out" if it still does not hold.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Depth-first, children in index order. A view that is not VISIBLE contributes nothing, and
     * neither do its children, so assertions only see what a user could see.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The !! makes a missing view fail the test at once instead of later with a confusing
     * assertion.
     */
    private fun searchView(activity: SearchActivity) = activity.findViewById<SearchView>(R.id.search_view)!!
    private fun explorer(activity: SearchActivity) = activity.findViewById<ViewGroup>(R.id.host)!!
    private fun results(activity: SearchActivity) = activity.findViewById<ViewGroup>(R.id.results)!!

    @Test
    fun typingSuggestsWordsFromCachedTitlesAndChoosingOneSearches() {
        val search = openFromHome().get()
        searchView(search).setQuery("sle", false)
        idle()

        val cursor = searchView(search).suggestionsAdapter.cursor
        // Reads column index 1 of every cursor row in order; the prefix "sle" must yield exactly
        // one word.
        val words = (0 until cursor.count).map { cursor.moveToPosition(it); cursor.getString(1) }
        assertEquals(listOf("sleep"), words)

        // Calls the suggestion listener directly for the first row, as a tap on it would.
        search.onSuggestionClick(0)
        idle()
        // The chosen word becoming the first history line shows that choosing it ran a search.
        assertEquals("sleep", historyFile.readLines().first())
    }

    @Test
    fun searchIntentShowsLocalMatchesThenTheServersResults() {
        val controller = openFromHome()
        val search = controller.get()
        // newIntent goes through onNewIntent on the already running activity, as a repeated search
        // launch would.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Sleep"))
        idle()

        // The cached article shows at once; the server adds the videos whose titles match
        assertTrue(texts(results(search)).contains("Sleep and Your Health"))
        // Server results arrive asynchronously, hence the wait; the check after it shows the local
        // match survives the merge.
        waitFor { texts(results(search)).contains("English in a Minute: Sleep On It") }
        assertTrue(texts(results(search)).contains("Sleep and Your Health"))

        // findViewById returns the first item_root in the results tree, that is, the first row.
        results(search).findViewById<View>(R.id.item_root)!!.performClick()
        idle()
        // Only the simple class name of the started component is compared.
        assertEquals("ContentsViewerActivity",
            shadowOf(search).nextStartedActivity.component!!.className.substringAfterLast('.'))
    }

    @Test
    fun aFailedServerSearchEndsTheLoadingState() {
        val search = open()
        // A signed-in user whose session was revoked: the server refuses the search
        ParseUser().apply { username = "test-" + UUID.randomUUID(); setPassword("secret") }.signUp()
        try {
            // waitForCompletion blocks the test thread until the session deletion finishes, so the
            // search below runs with a token the server no longer accepts.
            ParseSession.getCurrentSessionInBackground().onSuccess { it.result.delete() }.waitForCompletion()
            searchView(search).setQuery("sleep", true)
            idle()
            // Passes once the state leaves CONTENT_LOADING for any other state; a state stuck in
            // loading times out.
            waitFor { search.collectionViewModel.getState().value != PagingState.CONTENT_LOADING }
        } finally {
            // Logging out in finally keeps a failed run from leaving a signed-in user for later
            // tests.
            ParseUser.logOut()
        }
    }

    @Test
    fun explorerShowsTopSearchesAndTappingOneSearchesIt() {
        val search = open()
        // Top searches come from the app config, so the test does not hard-code them.
        val top = search.appConfig.topSearches
        assertTrue(texts(explorer(search)).containsAll(listOf("Top Searches") + top))

        val labels = ArrayList<View>()
        // findViewsWithText matches views whose text contains the given string, ignoring case.
        explorer(search).findViewsWithText(labels, top.first(), View.FIND_VIEWS_WITH_TEXT)
        labels.first().performClick()
        idle()
        // History stores the lowercased query, so a top search "Sleep" would be saved as "sleep".
        assertEquals(top.first().lowercase(), historyFile.readLines().first())
        // The results fragment is shown once a search has run.
        assertFalse(search.supportFragmentManager.findFragmentById(R.id.results)!!.isHidden)
    }

    @Test
    fun historyIsCappedAndOneOrAllEntriesCanBeDeleted() {
        val search = open()
        val limit = search.appConfig.historyLimit
        // The range 0..limit is inclusive, so limit + 1 queries go in; with a limit of 10 that is
        // "word 0" through "word 10".
        for (i in 0..limit) searchView(search).setQuery("word $i", true)
        idle()
        // One over the cap drops the oldest query ("word 0") and keeps the newest first.
        assertEquals(limit, historyFile.readLines().size)
        assertEquals("word $limit", historyFile.readLines().first())

        // Each history row has a delete button; the first one removes the newest entry
        explorer(search).findViewById<View>(R.id.action)!!.performClick()
        idle()
        assertEquals(limit - 1, historyFile.readLines().size)
        assertFalse(historyFile.readLines().contains("word $limit"))

        // The history header's action clears everything after a confirmation
        val headers = ArrayList<View>()
        explorer(search).findViewsWithText(headers, "Search History", View.FIND_VIEWS_WITH_TEXT)
        (headers.first().parent as View).findViewById<View>(R.id.action_text)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), historyFile.readLines())
        // With no history left, the header itself disappears from the visible tree.
        assertFalse(texts(explorer(search)).contains("Search History"))
    }

    @Test
    fun blankQueryIsNotSearched() {
        val search = open()
        // Submits a whitespace-only query.
        searchView(search).setQuery("   ", true)
        idle()

        // Nothing was written, so the history file was never created.
        assertFalse(historyFile.exists())
        // The results fragment stays hidden when no search ran.
        assertTrue(search.supportFragmentManager.findFragmentById(R.id.results)!!.isHidden)
    }
}
