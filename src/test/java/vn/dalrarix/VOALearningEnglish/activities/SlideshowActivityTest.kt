/*
 * Opens SlideshowActivity with two image URLs and a single caption, then checks that a tap on the
 * first page's zoomable image hides its caption.
 */
package vn.dalrarix.VOALearningEnglish.activities

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.R

@RunWith(RobolectricTestRunner::class)
class SlideshowActivityTest {
    @Test
    fun tapOnTheImageTogglesItsCaption() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), SlideshowActivity::class.java)
            .putStringArrayListExtra("images", arrayListOf("http://127.0.0.1:1337/a.jpg", "http://127.0.0.1:1337/b.jpg"))
            .putStringArrayListExtra("captions", arrayListOf("First caption"))
        val activity = Robolectric.buildActivity(SlideshowActivity::class.java, intent).setup().get()
        // Runs the posted work, so the pager has built and tagged its first page.
        shadowOf(Looper.getMainLooper()).idle()

        // Each page carries a page:index tag, which is how the first page is found among the
        // pager's children.
        val page = activity.mViewPager.findViewWithTag<View>("page:0")!!
        val caption = page.findViewById<TextView>(R.id.imageCaption)!!
        val image = page.findViewById<ImageViewTouch>(R.id.imageView)!!
        assertEquals("First caption", caption.text.toString())
        assertEquals(View.VISIBLE, caption.visibility)

        // A down and an up at the same point, 50 ms apart, make a single tap rather than a drag or
        // a long press.
        val t = SystemClock.uptimeMillis()
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))

        // INVISIBLE rather than GONE, so the caption keeps its space in the layout.
        assertEquals(View.INVISIBLE, caption.visibility)
    }
}
