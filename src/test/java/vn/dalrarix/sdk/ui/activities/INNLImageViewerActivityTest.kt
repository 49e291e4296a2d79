/*
 * Opens the image viewer the way the app does, through HomeActivity's navigator, and checks its
 * pages, captions and the tap that toggles a caption. The intent that Home starts is taken from
 * its shadow and used to build the viewer. The tap helper sends a down and an up 40 ms apart, then
 * advances the paused looper 1 s so any delayed tap handling runs before the caption is checked.
 */
package vn.dalrarix.sdk.ui.activities

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

/** The image viewer, opened by the navigator's showImages with the seed's cover. */
@RunWith(RobolectricTestRunner::class)
class INNLImageViewerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    @Test
    fun showImagesPagesTheImagesWithCaptionsAndATapTogglesTheCaption() {
        // The launch intent starts Home just as the launcher would.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        val cover = "http://127.0.0.1:1337/media/cover.png"
        // Both pages show the same cover, so only their captions tell them apart.
        home.appNavigator.showImages(listOf(cover, cover), listOf("First picture", "Second picture"), home)

        val started = shadowOf(home).nextStartedActivity
        assertEquals(INNLImageViewerActivity::class.java.name, started.component!!.className)
        val viewer = Robolectric.buildActivity(INNLImageViewerActivity::class.java, started).setup().get()
        // Lets the pager create and lay out its pages before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = viewer.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(2, pager.adapter!!.count)
        // Pages are found by their "page:<index>" tag. Index 0 is the first picture.
        val page = pager.findViewWithTag<View>("page:0")!!
        val caption = page.findViewById<TextView>(R.id.caption_text)!!
        assertEquals("First picture", caption.text.toString())
        assertEquals(View.VISIBLE, caption.visibility)

        fun tap() {
            val image = page.findViewById<View>(R.id.image_view)!!
            val t = SystemClock.uptimeMillis()
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50f, 50f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // The first tap hides the caption, and the second shows it again. This proves the tap
        // toggles the caption rather than only hiding it.
        tap()
        assertEquals(View.INVISIBLE, caption.visibility)
        tap()
        assertEquals(View.VISIBLE, caption.visibility)
    }
}
