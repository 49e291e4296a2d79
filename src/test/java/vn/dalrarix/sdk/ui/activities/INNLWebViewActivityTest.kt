/*
 * Opens the in-app browser through the navigator's openUrl, then checks the page it loads, its
 * close icon, and where its WebViewClient sends finished pages. Home is started from the launch
 * intent, and the browser is built from the intent Home started. The client's onPageFinished is
 * called by hand: a page on the app's own link host must start a view intent for the app, and any
 * other page must start nothing.
 */
package vn.dalrarix.sdk.ui.activities

import android.Manifest
import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

/** The in-app browser, opened by the navigator's openUrl (no Custom Tabs service here). */
@RunWith(RobolectricTestRunner::class)
class INNLWebViewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    @Test
    fun openUrlShowsThePageInPopupModeAndHandsAppLinksToTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // else Home asks for it at start
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        val url = "http://127.0.0.1:1337/media/articles/101.html"
        // Builds the intent for the browser and records it on Home's shadow. It does not start the
        // browser itself.
        home.appNavigator.openUrl(url, home)

        val started = shadowOf(home).nextStartedActivity
        assertEquals(INNLWebViewActivity::class.java.name, started.component!!.className)
        val browser = Robolectric.buildActivity(INNLWebViewActivity::class.java, started).setup().get()
        val webView = browser.findViewById<WebView>(R.id.webView)!!
        // The page is loaded exactly as given, with nothing added to the URL.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val toolbar = browser.findViewById<Toolbar>(R.id.toolbar)!!
        // The toolbar shows the clear icon as its navigation button, which is how popup mode
        // appears.
        assertEquals(R.drawable.dalrarix_ic_clear, shadowOf(toolbar.navigationIcon).createdFromResId)

        // A finished page that is one of the app's links goes to the app; any other page stays.
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, "https://learningenglish.links.example/videos/201")
        val link = shadowOf(browser).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The intent is tied to the app's own package, so it reaches the app and no other handler.
        assertEquals(app.packageName, link.`package`)
        client.onPageFinished(webView, "https://www.example.org/videos/201")
        // The earlier call already consumed the link intent, so null here means the second page
        // started nothing.
        assertNull(shadowOf(browser).nextStartedActivity)
    }
}
