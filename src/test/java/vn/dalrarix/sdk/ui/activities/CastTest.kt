/*
 * Checks casting when no cast session exists, and the LocalFileServer that exposes files over
 * HTTP. The first test asks CastConnector to cast with no session, then opens the expanded
 * controller on its own and reads its cast button and text. The two server tests start on port 0,
 * so the system picks any free port. They stop the server in finally, so a failed assert still
 * frees the socket.
 */
package vn.dalrarix.sdk.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.test.core.app.ApplicationProvider
import app.cast.CastConnector
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import media.player.LocalFileServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Video

/** Cast with no cast device on the network, and the local server that serves files to a receiver. */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun noSessionStartsAndTheExpandedControllerOpensWithTheCastButton() {
        // A bare Activity is enough to host the connector and to record any activity it starts.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val connector = CastConnector(host, null)
        val video = Video().apply { title = "English in a Minute: Break the Ice" }
        connector.castMedia(host, video, "http://127.0.0.1:1337/media/video.mp4", 0L)
        // Without a session nothing is loaded and the controller is not opened.
        assertNull(shadowOf(host).nextStartedActivity)
        connector.release(host)

        val controller = Robolectric.buildActivity(INNLExpandedControllerActivity::class.java,
            Intent(host, INNLExpandedControllerActivity::class.java)).setup().get()
        // Runs the main-thread work posted during setup before the menu is read.
        shadowOf(Looper.getMainLooper()).idle()
        val cast = shadowOf(controller).optionsMenu.findItem(R.id.cast)
        val provider = MenuItemCompat.getActionProvider(cast) as MediaRouteActionProvider
        // single() throws unless the selector carries exactly one control category, so this also
        // checks that there is only one.
        assertTrue(provider.routeSelector.controlCategories.single().startsWith("com.google.android.gms.cast.CATEGORY_CAST"))
        val content = controller.findViewById<ViewGroup>(android.R.id.content)!!
        // texts walks the whole view tree, so the message may sit in any TextView under the
        // content view.
        assertTrue(texts(content).contains("No cast session"))
    }

    @Test
    fun localFileServerServesAFileOnThisMachine() {
        // The 3000 bytes count up and wrap through every byte value, so a truncated or reordered
        // response would fail contentEquals.
        val file = File(app.filesDir, "videos/201/video.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000) { it.toByte() }) }
        val server = LocalFileServer("127.0.0.1", 0)
        server.start()
        try {
            // resolveUrl maps the absolute path to a URL on the server's own host and chosen port.
            val url = server.resolveUrl(file.absolutePath)
            assertTrue(url.startsWith("http://127.0.0.1:"))
            assertTrue(file.readBytes().contentEquals(URL(url).readBytes()))
        } finally {
            server.stop()
        }
    }

    @Test
    fun localFileServerServesNoFileOutsideTheFoldersItWasGiven() {
        val video = File(app.filesDir, "videos/201/video.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }
        val notes = File(app.filesDir, "notes.txt").apply { writeText("not for the receiver") }
        val server = LocalFileServer("127.0.0.1", 0)
        server.start()
        try {
            server.resolveUrl(video.absolutePath)
            // The notes file is never passed to resolveUrl and lies outside the videos folder.
            // Asking for its absolute path on the same server must return 404, even while the
            // video is being served.
            val other = URL("http://127.0.0.1:${server.listeningPort}${notes.absolutePath}").openConnection() as HttpURLConnection
            assertEquals(404, other.responseCode)
        } finally {
            server.stop()
        }
    }

    /**
     * Collects the text of every TextView under the view, depth first. Other leaf views add
     * nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
