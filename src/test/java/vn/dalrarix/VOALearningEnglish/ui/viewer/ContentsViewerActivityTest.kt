/*
 * Tests ContentsViewerActivity started the way lists start it: the Hilt graph's AppNavigator
 * builds the intent from a plain host activity. Articles are built from the seed's page files on
 * disk, with URLs on the local test server. Each page is an ArticleFragment in a ViewPager2,
 * looked up by its "f<position>" tag, and its WebView is inspected through Robolectric shadows.
 * Tests cover the loaded HTML, image URL rewriting, reader settings, paging through a collection,
 * copying a selection and likes. They also cover share links reopened through Home, image source
 * resolution and finishing when no item is given. settleUntil idles the main looper between real
 * sleeps.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.analytics.Referrer
import app.collection.CollectionService
import app.di.AppNavigator
import app.images.AlternateSourcesProvider
import app.images.ImageResourceController
import app.images.ResourceType
import app.images.WebResourceController
import app.links.MediaCollection
import app.media.ContentItem
import app.media.ItemRef
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.utils.MemoryCacheUtils
import java.io.File
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vn.dalrarix.VOALearningEnglish.AppComponent_HiltComponents_SingletonC.AppComponent_HiltComponents_SingletonCImpl
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

/**
 * The viewer as the app opens it: the navigator's openContent intent, on the seed's articles
 * (server/seed.json, their pages from server/media/articles).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ContentsViewerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * Casting to the generated singleton component gives the tests the providers of app-wide
     * objects.
     */
    private val graph = app.generatedComponent() as AppComponent_HiltComponents_SingletonCImpl

    /**
     * Builds articles as the seed describes them; the page HTML is read from a path relative to
     * the test's working directory.
     */
    private fun seedArticle(id: Int, title: String) = Article().apply {
        articleId = id
        this.title = title
        duration = 2
        // Article 101 starts with 4 likes and others with 2, which is why liking 101 gives 5.
        likeCount = if (id == 101) 4 else 2
        // As the seed's original_pubtime: the collection lists the newest first.
        publishedTime = if (id == 101) "2025-05-03T14:00:00" else "2025-05-02T14:00:00"
        // cfUrl becomes the base URL of the page the viewer loads.
        cfUrl = "http://127.0.0.1:1337/media/articles/$id.html"
        audio = "http://127.0.0.1:1337/media/audio.mp3"
        htmlContent = File("server/media/articles/$id.html").readText()
    }

    private val smallTalk = seedArticle(101, "How to Make Small Talk")
    private val presentPerfect = seedArticle(102, "Using Present Perfect for Life Experiences")

    /** Opens the item the way a list does: the navigator's openContent from a host screen. */
    private fun open(item: ContentItem, collection: MediaCollection? = null): ContentsViewerActivity {
        // A bare Activity is enough to host the navigator call.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        (graph.appNavigatorProvider.get() as AppNavigator).openContent(item, collection, Referrer("test", null), host)
        // Consumes the intent the navigator started.
        val intent = shadowOf(host).nextStartedActivity
        val viewer = Robolectric.buildActivity(ContentsViewerActivity::class.java, intent).setup().get()
        // For anything other than an Article the condition holds at once; for an article, it waits
        // until the page's WebView has received loadDataWithBaseURL.
        settleUntil { item !is Article || pageWebView(viewer)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        return viewer
    }

    /**
     * Idles and sleeps 20 ms a round for up to 10 s. Unlike the other waits it never asserts: it
     * idles once more and callers check for themselves.
     */
    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pager(viewer: Activity): ViewPager2 = viewer.findViewById<ViewPager2>(R.id.content)!!

    /**
     * Pages are found by the tag "f" plus the current item, as FragmentStateAdapter tags its
     * fragments when item ids equal positions.
     */
    private fun currentPage(viewer: ContentsViewerActivity) =
        viewer.supportFragmentManager.findFragmentByTag("f${pager(viewer).currentItem}") as ArticleFragment

    /**
     * Null while the page fragment or its view does not exist yet.
     */
    private fun pageWebView(viewer: ContentsViewerActivity): WebView? =
        (viewer.supportFragmentManager.findFragmentByTag("f${pager(viewer).currentItem}")?.view)?.let(::findWebView)

    /**
     * Depth-first; returns the first WebView in child order.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun opensAnArticleWithTheReaderStyleAndScript() {
        val viewer = open(smallTalk)
        val page = shadowOf(pageWebView(viewer)!!).lastLoadDataWithBaseURL
        // The page is loaded with its cfUrl as the base, so relative links resolve against its own
        // address.
        assertEquals("http://127.0.0.1:1337/media/articles/101.html", page.baseUrl)
        assertTrue(page.data.contains("<h1>How to Make Small Talk</h1>"))
        // The reader style closes the head; the page script, then the saved settings, close the body.
        assertTrue(page.data.contains("<style>\nbody { background-color: #FFFFFF; color: #212121; }\n</style>\n</head>"))
        assertTrue(page.data.contains("<script type='text/javascript'>// The reader page's script"))
        assertTrue(page.data.contains("document.body.className = 'white'; document.body.style.fontSize = '100%';</script>\n</body>"))
        // The action bar shows the current item's title.
        assertEquals("How to Make Small Talk", viewer.supportActionBar!!.title)
    }

    @Test
    fun theSameImageWithAQueryIsLoadedThroughTheAppOnce() {
        // The page shows its cover a second time with a size query
        val article = seedArticle(101, "How to Make Small Talk").apply {
            // Adds a second img tag before </body>, pointing at the cover with a width query.
            htmlContent = htmlContent!!.replace("</body>", "<img src=\"http://127.0.0.1:1337/media/cover.png?w=640\" alt=\"\">\n</body>")
        }
        val page = shadowOf(pageWebView(open(article))!!).lastLoadDataWithBaseURL.data
        // Both image sources get an "app-" prefix on their scheme, and the query is kept on the
        // second.
        assertTrue(page.contains("<img src=\"app-http://127.0.0.1:1337/media/cover.png\""))
        assertTrue(page.contains("<img src=\"app-http://127.0.0.1:1337/media/cover.png?w=640\""))
    }

    @Test
    fun readerSettingsAreSavedAndApplied() {
        val viewer = open(smallTalk)
        shadowOf(viewer).clickMenuItem(R.id.reader_settings)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = viewer.supportFragmentManager.findFragmentByTag("reader_settings_fragment") as ReaderSettingsDialogFragment
        // The shadow is captured once; its last evaluated script changes with each click.
        val web = shadowOf(pageWebView(viewer)!!)

        sheet.requireView().findViewById<View>(R.id.buttonSepia)!!.performClick()
        assertEquals("sepia", sheet.appSettings.background)
        // Each control both saves the setting and sends the matching script to the page.
        assertEquals("setBackground('sepia')", web.lastEvaluatedJavascript)

        sheet.requireView().findViewById<View>(R.id.textSizePlusButton)!!.performClick()
        // One plus step moves the size from 100 to 105.
        assertEquals(105, sheet.appSettings.textSize)
        assertEquals("setTextSize('105%')", web.lastEvaluatedJavascript)
    }

    @Test
    fun pagingMovesToTheNextItemOfTheCollection() {
        // A collection with no owner and id -100.
        val latest = MediaCollection(null, -100, "Latest audios")
        val service = graph.collectionServiceProvider.get() as CollectionService
        // Both items are added in order, so position 0 is 101 and position 1 is 102.
        service.addContentItems(latest, listOf(smallTalk, presentPerfect))
        val viewer = open(smallTalk, latest)

        // Moving to position 1 creates the next page, whose WebView is then waited for.
        pager(viewer).currentItem = 1
        settleUntil { pageWebView(viewer)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }

        assertEquals("Using Present Perfect for Life Experiences", viewer.supportActionBar!!.title)
        assertEquals("http://127.0.0.1:1337/media/articles/102.html",
            shadowOf(pageWebView(viewer)!!).lastLoadDataWithBaseURL.baseUrl)
    }

    @Test
    fun selectedTextIsCopied() {
        val viewer = open(smallTalk)
        // Controls touched within the last second close a new selection at once.
        Thread.sleep(1100)
        // An empty appcompat MenuBuilder serves as the selection's menu. onActionModeStarted is
        // called directly, as the framework would call it, and the activity puts its copy item
        // into this menu.
        val menu = MenuBuilder(viewer)
        viewer.onActionModeStarted(TextSelection(menu))

        // Copy asks the page for the selection through evaluateJavascript, whose callback is
        // answered below.
        menu.performIdentifierAction(R.id.copy, 0)
        // The page answers the selection request with the selected text as a JSON string.
        shadowOf(pageWebView(viewer)!!).lastEvaluatedJavascriptCallback.onReceiveValue("\"small talk\"")

        val clipboard = viewer.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The JSON string's quotes are removed before the text reaches the clipboard.
        assertEquals("small talk", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun likeTogglesTheItem() {
        val viewer = open(smallTalk)
        // items[0] is the opened article, the same object the like action changes.
        val item = ViewModelProvider(viewer)[ContentsViewerViewModel::class.java].items[0]

        shadowOf(viewer).clickMenuItem(R.id.like)
        assertEquals(true, item.isLiked)
        // Liking raises the count from 4 to 5, and unliking brings it back to 4.
        assertEquals(5, item.likeCount)

        shadowOf(viewer).clickMenuItem(R.id.like)
        assertEquals(false, item.isLiked)
        assertEquals(4, item.likeCount)
    }

    @Test
    fun theSeedsArticlesAndVideosShareLinksThatOpenThemAgain() {
        val service = graph.collectionServiceProvider.get() as CollectionService
        // One article and one video, each loaded by its seed id.
        for (ref in listOf(ItemRef(ItemRef.DeepLinkType.ARTICLE, "101"), ItemRef(ItemRef.DeepLinkType.VIDEO, "201"))) {
            // loadItem returns a task; the test blocks until it completes and takes its result.
            val item = service.loadItem(ref).apply { waitForCompletion() }.result!!
            val viewer = open(item)
            shadowOf(viewer).clickMenuItem(R.id.share)
            val chooser = shadowOf(viewer).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The link is the text extra of the intent wrapped in the chooser.
            val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(link.startsWith("https://links.example/"))

            // The shared link, opened as a VIEW intent, leads back to the same item.
            val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
            // peek leaves the intent in place for nextStartedActivity below.
            settleUntil { shadowOf(home).peekNextStartedActivity() != null }
            val reopened = shadowOf(home).nextStartedActivity
            assertEquals(ContentsViewerActivity::class.java.name, reopened.component!!.className)
            // The reopened intent carries an item with the same globalId as the one shared.
            assertEquals(item.globalId(), (reopened.getSerializableExtra("item") as ContentItem).globalId())
        }
    }

    @Test
    fun aPageImageResolvesToItsCachedCopyAndOfflineToItselfWithoutCopies() {
        // The page's image is not cached but its copy on the CDN (the local server) is: that copy loads
        val cdnCopy = "http://127.0.0.1:1337/media/photo.png"
        // The key is built with the ImageLoader helper for a 1×1 size, and a 1×1 bitmap under it
        // marks the copy as cached.
        ImageLoader.getInstance().memoryCache.put(MemoryCacheUtils.generateKey(cdnCopy, ImageSize(1, 1)),
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val controller = graph.webResourceControllerProvider.get() as WebResourceController
        // The result of fetchImage is the URL of the cached copy, not the requested one.
        assertEquals(cdnCopy, controller.fetchImage("https://a.lessons.example/media/photo.png", ResourceType.IMAGE).result)

        // Offline, a saved page's image with no other source resolves to itself
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Built directly with a fresh OkHttpClient and a provider that never returns alternate
        // sources.
        val withoutCopies = ImageResourceController(app, "", OkHttpClient(), object : AlternateSourcesProvider {
            override fun getAlternateSrcs(src: String, type: ResourceType) = emptyList<String>()
        })
        // With no source to try, the relative path comes back unchanged.
        assertEquals("Images/photo.png", withoutCopies.fetchImage("Images/photo.png", ResourceType.IMAGE).result)
    }

    @Test
    fun finishesWithoutAnItem() {
        val intent = Intent(app, ContentsViewerActivity::class.java)
        // Only create() runs: the activity must decide to finish in onCreate when the intent
        // carries no item.
        val viewer = Robolectric.buildActivity(ContentsViewerActivity::class.java, intent).create().get()
        assertTrue(viewer.isFinishing)
    }

    /** A text selection's action mode as the web view starts it. */
    private class TextSelection(private val menu: Menu) : ActionMode() {
        override fun setTitle(title: CharSequence?) {}
        override fun setTitle(resId: Int) {}
        override fun setSubtitle(subtitle: CharSequence?) {}
        override fun setSubtitle(resId: Int) {}
        override fun setCustomView(view: View?) {}
        override fun invalidate() {}
        override fun finish() {}
        override fun getMenu(): Menu = menu
        override fun getTitle(): CharSequence? = null
        override fun getSubtitle(): CharSequence? = null
        override fun getCustomView(): View? = null
        override fun getMenuInflater(): MenuInflater = MenuInflater(null)
    }
}
