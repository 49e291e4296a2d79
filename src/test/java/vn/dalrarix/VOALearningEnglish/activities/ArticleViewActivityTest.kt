/*
 * Opens the older article viewer under Robolectric with a paused looper on article 101. It checks
 * the page, toolbar, reader settings, like and share items, text-selection actions, floating audio
 * player and previous/next buttons. open() puts the article and a referrer into the explicit
 * intent, and tests wait by idling the main looper while the page is fetched on other threads.
 * bindAudioService must run before the viewer opens, so the viewer finds the service already bound
 * through the app's connection. Liking is checked against collection -2 and opening against
 * history, collection -4.
 */
package vn.dalrarix.VOALearningEnglish.activities

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import java.io.File
import java.time.Duration
import java.util.Locale
import androidx.test.core.app.ApplicationProvider
import app.analytics.Referrer
import app.links.MediaCollection
import extensions.BadgeDrawable
import butterknife.internal.DebouncingOnClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import vn.dalrarix.VOALearningEnglish.DownloadManager
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.fragments.ReaderSettingsDialog
import vn.dalrarix.VOALearningEnglish.model.CollectionItems
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerServiceConnection

/** The older article viewer, opened by its explicit intent on the seed's article 101. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ArticleViewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    private val smallTalk = Article().apply {
        articleId = 101
        title = "How to Make Small Talk"
        subtitle = "Friendly words before serious ones"
        cover = "http://127.0.0.1:1337/media/cover.png"
        duration = 2
        // The like badge starts from this count: 4 before liking, 5 after.
        likeCount = 4
        publishedTime = "2025-05-03T14:00:00"
        cfUrl = "http://127.0.0.1:1337/media/articles/101.html"
        audio = "http://127.0.0.1:1337/media/audio.mp3"
    }

    private fun open(): ArticleViewActivity {
        val intent = Intent(app, ArticleViewActivity::class.java)
            .putExtra("article", smallTalk).putExtra("referrer", Referrer("test", null))
        return Robolectric.buildActivity(ArticleViewActivity::class.java, intent).setup().get()
    }

    /**
     * Fails after 10 s of real time. The condition is checked before each idle, so a condition
     * that is already true returns without running the looper.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun showsTheFetchedArticleWithReaderStyleAndScriptAndRecordsItInHistory() {
        val activity = open()
        val web = shadowOf(activity.fragment.webView)
        // The fetched page goes through loadDataWithBaseURL, so its arrival shows on the shadow
        // WebView.
        waitFor("the page") { web.lastLoadDataWithBaseURL != null }

        val page = web.lastLoadDataWithBaseURL
        // The base URL is the article's own URL, so relative links in the fetched HTML resolve
        // against it.
        assertEquals(smallTalk.cfUrl, page.baseUrl)
        // The data wraps the article with reader CSS at the default 100% size and a script that
        // defines init().
        assertTrue(page.data.contains("font-size: 100%;"))
        assertTrue(page.data.contains("function init()"))
        assertTrue(page.data.contains("Small talk is a light, friendly conversation"))
        assertEquals("How to Make Small Talk", activity.mToolbar.title.toString())
        // Not ad-free: the banner (ads stand-in) sits in the screen, on the fallback unit id
        assertSame(activity.mRootView, activity.adView.parent)
        assertEquals("ca-app-pub-0000000000000000/0000000000", activity.adView.adUnitId)
        // The entry in collection -4 is waited for, since it may be written after the checks
        // above.
        waitFor("history -4") { CollectionItems.isInCollection(smallTalk, -4) }
    }

    @Test
    fun aSavedPageIsShownFromItsFile() {
        // A file at the article's HTML path is read in place of the network; no wait is needed
        // because it is loaded during setup.
        val saved = File(smallTalk.getHtmlPath(app))
        saved.parentFile!!.mkdirs()
        saved.writeText("<html><head></head><body><p>Saved copy</p></body></html>")
        val activity = open()
        val page = shadowOf(activity.fragment.webView).lastLoadDataWithBaseURL
        // The base URL becomes the file's own URL.
        assertEquals("file://" + saved.path, page.baseUrl)
        assertTrue(page.data.contains("Saved copy"))
        assertTrue(page.data.contains("function init()"))
    }

    @Test
    fun readerSettingsApplyThemeAndTextSizeToThePage() {
        val activity = open()
        val web = shadowOf(activity.fragment.webView)
        // The settings item opens ReaderSettingsDialog, and idling lets the fragment commit before
        // it is found by its tag.
        activity.onOptionsItemSelected(activity.mToolbar.menu.findItem(R.id.menu_settings))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("reader_settings_fragment") as ReaderSettingsDialog
        val view = dialog.requireView()
        // ButterKnife re-enables clicks by a main-looper post, which an earlier test's looper reset can drop
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)

        // Each control stores its preference and also pushes the change into the page through a
        // javascript: URL, so the page changes without reloading.
        view.findViewById<View>(R.id.black_background_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("black", DownloadManager.getReaderTheme(app))
        assertEquals("javascript:setBackground('black')", web.lastLoadedUrl)

        // One press of plus takes the size from 100 to 110, shown as "110%" and sent to the page
        // as '110%'.
        view.findViewById<View>(R.id.text_size_plus_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(110, DownloadManager.getTextSize(app))
        assertEquals("110%", view.findViewById<TextView>(R.id.text_size_value_text)!!.text.toString())
        assertEquals("javascript:setTextSize('110%')", web.lastLoadedUrl)

        view.findViewById<View>(R.id.auto_repeat_switch)!!.performClick()
        // Read back without idling, so the switch stores its setting during the click itself.
        assertTrue(DownloadManager.isAutoRepeat(app))
    }

    @Test
    fun likeRaisesTheBadgeAndShareSendsTheLink() {
        val activity = open()
        val menu = activity.mToolbar.menu
        // The badge is the second layer of the like icon, and its text is the like count.
        fun badge() = ((menu.findItem(R.id.menu_like).icon as LayerDrawable).getDrawable(1) as BadgeDrawable).text
        assertEquals("4", badge())

        // Liking puts the article into collection -2 and raises the count from 4 to 5.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_like))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(CollectionItems.isInCollection(smallTalk, -2))
        assertEquals("5", badge())

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_share))
        // The chooser's EXTRA_INTENT carries the title and the article URL joined by ": ".
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("How to Make Small Talk: http://127.0.0.1:1337/media/articles/101.html",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun selectedTextIsCopiedOrSpokenAndTranslatedInTheBrowser() {
        val activity = open()
        activity.copyText("small talk")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("small talk", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Success is reported to the init listener by hand so the viewer's TextToSpeech is ready
        // before anything is spoken.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // translateText speaks the words and opens WebViewActivity in popup mode. The Google
        // Translate URL is built from the device language and the URL-encoded text, so the space
        // in "small talk" becomes %20.
        activity.translateText("small talk")
        assertEquals("small talk", shadowOf(tts).lastSpokenText)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, browser.component!!.className)
        assertEquals("https://translate.google.com/m/translate#en/" + Locale.getDefault().language + "/small%20talk",
            browser.getStringExtra("url"))
        assertEquals("popup", browser.getStringExtra("mode"))
    }

    /** The audio service, bound through the app's connection as the viewer finds it. */
    private fun bindAudioService(): AudioPlayerService {
        // Every data source is given a 2000 ms duration and no preparation delay, so the player
        // can prepare and seek.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // The service is created directly and app.getAudioPlayerService() starts the bind. Each
        // AudioPlayerServiceConnection then receives this service's binder, so the viewer talks to
        // the instance built here.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        val binder = service.onBind(Intent(app, AudioPlayerService::class.java))
        app.getAudioPlayerService()
        shadowOf(app).boundServiceConnections.filterIsInstance<AudioPlayerServiceConnection>()
            .forEach { it.onServiceConnected(ComponentName(app, AudioPlayerService::class.java), binder) }
        return service
    }

    @Test
    fun floatingPlayerPlaysPausesReplaysAndChangesSpeedThroughTheAudioService() {
        val service = bindAudioService()
        val activity = open()

        activity.mPlayerPlayPause.performClick()
        // The slider is enabled once playback has started.
        waitFor("playback") { activity.mPlayerSlider.isEnabled }
        assertEquals(101, service.getCurrentArticle()!!.articleId)
        assertTrue(service.getPlayer()!!.isPlaying)

        activity.mPlayerPlaySpeed.performClick()
        // One press shows 1.25x and stores 1.25 as the playback speed.
        assertEquals("1.25x", activity.mPlayerPlaySpeed.text.toString())
        assertEquals(1.25f, DownloadManager.getPlaybackSpeed(app), 0f)

        // Starting from 1500 ms, replay 5 moves the position back to below 500 ms.
        service.getPlayer()!!.seekTo(1500)
        activity.mPlayerReplay5.performClick()
        assertTrue(service.getPlayer()!!.currentPosition < 500)

        activity.mPlayerPlayPause.performClick()
        waitFor("pause") { !service.getPlayer()!!.isPlaying }
    }

    @Test
    fun previousAndNextOpenTheNeighboursInTheCollection() {
        val presentPerfect = Article().apply {
            articleId = 102
            title = "Using Present Perfect for Life Experiences"
            duration = 2
            publishedTime = "2025-05-02T14:00:00"
            cfUrl = "http://127.0.0.1:1337/media/articles/102.html"
            audio = "http://127.0.0.1:1337/media/audio.mp3"
        }
        // Both articles go into history (-4) so that 101 has a neighbour; the order comes from
        // getLocalItems, so the position is looked up rather than assumed.
        smallTalk.saveToCollection(-4, true)
        presentPerfect.saveToCollection(-4, true)
        val history = MediaCollection.findCollectionInfo(-4)
        val items = history.getLocalItems(true).map { it as Article }
        val position = items.indexOfFirst { it.articleId == 101 }
        val intent = Intent(app, ArticleViewActivity::class.java).putExtra("article", smallTalk)
            .putExtra("collection", history).putExtra("position", position)
        val activity = Robolectric.buildActivity(ArticleViewActivity::class.java, intent).setup().get()

        // Uses the next item if there is one, otherwise the previous one, and presses the matching
        // button.
        val neighbour = if (position + 1 < items.size) position + 1 else position - 1
        (if (neighbour > position) activity.mPlayerPlayNext else activity.mPlayerPlayPrev).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(items[neighbour].articleId, (opened.getSerializableExtra("article") as Article).articleId)
        assertEquals(neighbour, opened.getIntExtra("position", -1))
        // The viewer finishes itself when it moves to a neighbour.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingACollectionArticleBeforeItsAudioStartsPlaysNothing() {
        val service = bindAudioService()
        smallTalk.saveToCollection(-4, true)
        val history = MediaCollection.findCollectionInfo(-4)
        val position = history.getLocalItems(true).indexOfFirst { (it as Article).articleId == 101 }
        val intent = Intent(app, ArticleViewActivity::class.java).putExtra("article", smallTalk)
            .putExtra("collection", history).putExtra("position", position)
        val activity = Robolectric.buildActivity(ArticleViewActivity::class.java, intent).setup().get()

        // Finishing right after opening, then running four seconds of looper time, lets any
        // delayed start fall due; the service must still have no current article.
        activity.finish()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(service.getCurrentArticle())
    }
}
