/*
 * Hosts BaseRecyclerFragment in a bare AppCompatActivity and tests it by collection id against the
 * local server's seed. It covers the latest articles with ads, likes and purchase-gated downloads,
 * the Favorites playlist's drag reorder and confirmed removal, and a program that has no items.
 * Tests reach rows through their visible views, found by title, and answer dialogs through the
 * latest AlertDialog. Steps that depend on the network are polled with waitFor, while purely local
 * steps only idle the main looper.
 */
package vn.dalrarix.VOALearningEnglish.fragments

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.AppLaunchGate
import app.links.MediaCollection
import app.media.ContentItem
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.hwangjr.rxbus.RxBus
import com.parse.ParseObject
import com.parse.ParseQuery
import com.vlonjatg.progressactivity.ProgressFrameLayout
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
import vn.dalrarix.VOALearningEnglish.DownloadManager
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.adapters.ItemAdapter
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.model.CollectionItems
import vn.dalrarix.common.ads.NativeAdAdapter

/** The older item grid on the local server's seed, hosted in a plain activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
class BaseRecyclerFragmentTest {
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)

    /**
     * commitNow attaches the fragment synchronously, so its view and recycler exist when this
     * returns.
     */
    private fun show(fragment: BaseRecyclerFragment): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView().findViewById(R.id.recycler_view)!!
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Looks only at attached children, so the row must be laid out; first throws if no row has
     * that title.
     */
    private fun row(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title_text)!!.text.toString() == title }

    private fun clickDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * first runs the query synchronously and throws if the seed has no article with that id.
     */
    private fun seedArticle(id: Int): Article =
        Article.fromParseObject(ParseQuery.getQuery<ParseObject>("Article").whereEqualTo("article_id", id).first)

    /** The Favorites playlist with the seed's 103 and 102, shown. */
    private fun showFavorites(): Pair<BaseRecyclerFragment, RecyclerView> {
        // 103 is saved before 102; the tests read the resulting order through titles rather than
        // assume it.
        seedArticle(103).saveToCollection(-2, false)
        seedArticle(102).saveToCollection(-2, false)
        val fragment = BaseRecyclerFragment.newInstance(-2)
        val list = show(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        return fragment to list
    }

    private fun titles(fragment: BaseRecyclerFragment) =
        (0 until fragment.itemCount).map { (fragment.getItem(it) as ContentItem).title }

    @Test
    fun latestArticlesLoadFromTheServerWithAdsLikeAndAGatedDownload() {
        val fragment = BaseRecyclerFragment.newInstance(-100)
        val list = show(fragment)
        // Waits for both the three loaded items and three laid-out rows before any row is clicked.
        waitFor { fragment.itemCount == 3 && list.childCount == 3 }
        // Non-premium users get the native-ad adapter around the rows
        assertTrue(list.adapter is NativeAdAdapter)

        val item = fragment.getItem(0) as ContentItem
        assertEquals("How to Make Small Talk", item.title)
        // Tapping the like count adds the item to collection -2.
        row(list, item.title!!).findViewById<View>(R.id.like_count_text)!!.performClick()
        assertTrue(CollectionItems.isInCollection(item, -2))

        // Without a purchase, the download button only opens the Download dialog and stores
        // nothing in -3.
        row(list, item.title!!).findViewById<View>(R.id.download_button)!!.performClick()
        assertEquals("Download", (ShadowDialog.getLatestDialog() as AlertDialog)
            .findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertFalse(CollectionItems.isInCollection(item, -3))

        // A VIP member's download keeps the item offline
        AppLaunchGate.recordPurchase(app, "order-1")
        row(list, item.title!!).findViewById<View>(R.id.download_button)!!.performClick()
        // The item must be in -3 with its download finished, not just started.
        waitFor { CollectionItems.isInCollection(item, -3) && !DownloadManager.getInstance().isDownloading(item) }
    }

    @Test
    fun aPlaylistReordersByDraggingAndRemovesAfterConfirmation() {
        val (fragment, list) = showFavorites()
        val first = titles(fragment)

        // What a drop from row 0 onto row 1 does; the new order is stored
        WrapperAdapterUtils.findWrappedAdapter(list.adapter!!, ItemAdapter::class.java)!!.onMoveItem(0, 1)
        list.adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        // With two items, moving 0 onto 1 swaps them, so the expected order is the first order
        // reversed.
        val moved = first.reversed()
        assertEquals(moved, titles(fragment))
        // The collection service holds the same order, so the drag is stored and not only shown.
        assertEquals(moved, MainApplication.getInstance().collectionService
            .getCollectionItems(MediaCollection.FAVORITES).map { it.title })

        val removed = fragment.getItem(0) as ContentItem
        row(list, removed.title!!).findViewById<View>(R.id.remove_button)!!.performClick()
        // The item is removed only after the confirmation dialog's positive button is clicked.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(moved[1]), titles(fragment))
        assertFalse(CollectionItems.isInCollection(removed, -2))
    }

    @Test
    fun aRowIsRemovedAfterADownloadElsewhereRefreshedTheList() {
        val (fragment, list) = showFavorites()
        // Destructuring takes the first two titles; this playlist has exactly two.
        val (removed, kept) = titles(fragment)

        // A finished download refreshes the rows; the list keeps its size
        RxBus.get().post("item_download_success", fragment.getItem(0))
        // Lets the fragment handle the download event for the first item before that row is used.
        shadowOf(Looper.getMainLooper()).idle()
        row(list, removed!!).findViewById<View>(R.id.remove_button)!!.performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(kept), titles(fragment))
        // The adapter's count drops along with the data, so the refresh left no stale row behind.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aProgramWithNothingOnTheServerStopsLoading() {
        // The seed has no item of the "Business" program
        val fragment = BaseRecyclerFragment.newInstance(-105)
        show(fragment)
        // Loading must end even on an empty answer, and the progress layout must leave its loading
        // state as well.
        waitFor { !fragment.isLoading }
        assertFalse(fragment.requireView().findViewById<ProgressFrameLayout>(R.id.root)!!.isLoadingCurrentState())
    }
}
