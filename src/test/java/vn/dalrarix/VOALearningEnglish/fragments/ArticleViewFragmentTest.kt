/*
 * Checks what ArticleViewFragment does when its page script calls the JavaScript bridge.
 * openFragment starts ArticleViewActivity on a minimal article 101 and returns its only page
 * fragment. bridge fetches the JsBridge that the fragment registered on its WebView, so the tests
 * can call it the way the page would. Started screens are read from the application's shadow,
 * which records starts from any context, and the related-article case polls for up to 10 s while
 * the main looper runs.
 */
package vn.dalrarix.VOALearningEnglish.fragments

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.activities.ArticleViewActivity
import vn.dalrarix.VOALearningEnglish.activities.ImageViewActivity
import vn.dalrarix.VOALearningEnglish.activities.SlideshowActivity
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.storage.PathResolver

/** The page's taps, as app.js reports them through the bridge, open the image, slideshow and related article. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ArticleViewFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    /** The older article viewer on the seed's article 101, and its page fragment. */
    private fun openFragment(): ArticleViewFragment {
        // Holds only the fields the viewer needs; cfUrl points at the article's page on the local
        // server.
        val article = Article().apply {
            articleId = 101
            title = "How to Make Small Talk"
            duration = 2
            cfUrl = "http://127.0.0.1:1337/media/articles/101.html"
        }
        val intent = Intent(app, ArticleViewActivity::class.java).putExtra("article", article)
        val activity = Robolectric.buildActivity(ArticleViewActivity::class.java, intent).setup().get()
        return activity.supportFragmentManager.fragments.filterIsInstance<ArticleViewFragment>().single()
    }

    /**
     * The cast fails if some other object is registered under that interface name.
     */
    private fun bridge(fragment: ArticleViewFragment) =
        shadowOf(fragment.webView).getJavascriptInterface("nativeEventHandler") as ArticleViewFragment.JsBridge

    @Test
    fun imageSlideshowAndRelatedTapsOpenTheirScreens() {
        val bridge = bridge(openFragment())

        // The caption is empty; the tapped URL is passed on unchanged as the url extra.
        bridge.onImageClicked("http://127.0.0.1:1337/media/cover.png", "")
        val image = shadowOf(app).nextStartedActivity
        assertEquals(ImageViewActivity::class.java.name, image.component!!.className)
        assertEquals("http://127.0.0.1:1337/media/cover.png", image.getStringExtra("url"))

        bridge.onSlideshowClicked("""{"images":["slide1.png","http://127.0.0.1:1337/media/cover.png"],"captions":["First"]}""")
        val slideshow = shadowOf(app).nextStartedActivity
        assertEquals(SlideshowActivity::class.java.name, slideshow.component!!.className)
        assertEquals(listOf("file://" + PathResolver.getAbsolutePath("articles/101") + "/slide1.png",
            "http://127.0.0.1:1337/media/cover.png"), slideshow.getStringArrayListExtra("images"))
        assertEquals(listOf("First"), slideshow.getStringArrayListExtra("captions"))

        // Article 102 is not stored here: it is fetched from the server, then opened
        bridge.onRelatedClicked("article/102")
        // Polls for a value instead of a condition: each pass sleeps, runs the looper and takes
        // the next started activity; on a timeout related stays null and the assertion below
        // throws.
        val end = System.currentTimeMillis() + 10_000
        var related: Intent? = null
        while (related == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            related = shadowOf(app).nextStartedActivity
        }
        assertEquals(ArticleViewActivity::class.java.name, related!!.component!!.className)
        assertEquals(102, (related.getSerializableExtra("article") as Article).articleId)
    }

    @Test
    fun aLinkTapReachesTheListenerOnTheUiThread() {
        val fragment = openFragment()
        val bridge = bridge(fragment)
        // Stays null until the listener runs, so a call that never arrives fails differently from
        // one that arrives on the wrong thread.
        var openedOnUiThread: Boolean? = null
        fragment.setListener(object : ArticleViewFragment.ArticleListener {
            override fun onScrolled(distance: Float) {}
            override fun toggleControls() {}
            override fun openLink(url: String, isExternal: Boolean) {
                openedOnUiThread = Looper.myLooper() == Looper.getMainLooper()
            }
            override fun openArticle(id: Int, from: String) {}
            override fun showProgress() {}
            override fun hideProgress() {}
        })

        // The page script calls the bridge on a thread of the web view's own
        Thread { bridge.onLinkClicked("https://www.example.org/learn") }.apply { start(); join() }
        // The thread was joined, so the bridge call has returned and whatever it posted is already
        // queued when this idle runs it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, openedOnUiThread)
    }
}
