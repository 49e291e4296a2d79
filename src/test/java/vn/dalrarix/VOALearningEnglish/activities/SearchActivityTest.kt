/*
 * Tests SearchActivity in two stages. While the user types, suggestions come from search history
 * and locally stored titles. After submitting, local results show at once and server results
 * follow when the network answers. The test first stores the seed's articles locally and records
 * one past search, then drives the SearchView directly.
 */
package vn.dalrarix.VOALearningEnglish.activities

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.test.core.app.ApplicationProvider
import com.parse.ParseObject
import com.parse.ParseQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.SearchHistory
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.fragments.BaseRecyclerFragment

/** The older search, started by an explicit intent, over local copies of the seed and its server. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Polls up to 20 s, running the main looper between short sleeps, and checks the condition
     * once more at the end.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun suggestsFromHistoryAndLocalTitlesThenShowsLocalThenServerResults() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // The seed's articles kept locally, as the Audios tab keeps them; one earlier search
        for (id in 101..103) {
            // first runs the query synchronously against the local server and throws if the seed
            // has no article with that id.
            Article.fromParseObject(ParseQuery.getQuery<ParseObject>("Article").whereEqualTo("article_id", id).first)
                .saveToCollection(-100, false)
        }
        SearchHistory(app).addSearch("sleep well")

        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        val searchView = search.findViewById<SearchView>(R.id.search_view)!!
        // The query is not submitted, so only the suggestion cursor fills; the history entry comes
        // before the one taken from titles.
        searchView.setQuery("sle", false)
        val cursor = searchView.suggestionsAdapter.cursor
        val suggestions = (0 until cursor.count).map { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndex("title")) }
        assertEquals(listOf("sleep well", "sleep"), suggestions)

        // Submitting runs the search and stores the query in history in lowercase.
        searchView.setQuery("Sleep", true)
        val results = search.supportFragmentManager.findFragmentById(R.id.fragment) as BaseRecyclerFragment
        // The local match at once ("Sleep and Your Health"), then the server's two ("Sleep On It" too)
        assertEquals(1, results.itemCount)
        // Only the server's answer raises the count from 1 to 2.
        waitFor { results.itemCount == 2 }
        // The submitted query is now the newest recent search, ahead of the earlier sleep well.
        assertEquals("sleep", SearchHistory(app).getRecentSearches("")[0])
    }
}
