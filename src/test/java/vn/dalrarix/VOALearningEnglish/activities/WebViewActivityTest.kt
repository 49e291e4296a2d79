/*
 * Opens WebViewActivity in popup mode on an article page, then takes it through a finished
 * translation load, back and forward moves, and sharing. The shadow WebView only records loads, so
 * the test fills its history by hand and calls the page client directly.
 */
package vn.dalrarix.VOALearningEnglish.activities

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.util.AppUtils

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class WebViewActivityTest {
    @Test
    fun popupGoesBackAndForwardSharesAndKeepsTheTranslationLanguage() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val page = "http://127.0.0.1:1337/media/articles/101.html"
        val translation = "https://translate.google.com/m/translate#en/vi/small%20talk"
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", page).putExtra("mode", "popup")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.mWebView)
        assertEquals(page, web.lastLoadedUrl)
        // Popup mode uses a clear icon for navigation.
        assertEquals(R.drawable.ic_clear, shadowOf(activity.mToolbar.navigationIcon).createdFromResId)

        // The translation page finishes loading: its target language is kept, back becomes possible
        web.pushEntryToHistory(page)
        // With the page pushed first, the translation sits on top of it, so back is possible and
        // forward is not.
        web.pushEntryToHistory(translation)
        web.webViewClient.onPageFinished(activity.mWebView, translation)
        shadowOf(Looper.getMainLooper()).idle()
        // The target language comes from the en/vi part of the finished translation URL and is
        // stored for the whole app.
        assertEquals("vi", AppUtils.getLanguageCode(app))
        val menu = activity.mToolbar.menu
        assertTrue(menu.findItem(R.id.menu_back).isEnabled)
        assertFalse(menu.findItem(R.id.menu_forward).isEnabled)

        // Back and forward move between the two pushed entries.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_back))
        assertEquals(page, activity.mWebView.url)
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_forward))
        assertEquals(translation, activity.mWebView.url)

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_share))
        // Sharing starts a chooser that wraps the share intent in EXTRA_INTENT; the shared text is
        // the current URL.
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(translation, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
