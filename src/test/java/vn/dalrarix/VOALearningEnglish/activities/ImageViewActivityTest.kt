/*
 * Checks that ImageViewActivity hands the URL from its url extra to the shared ImageLoader for its
 * image view.
 */
package vn.dalrarix.VOALearningEnglish.activities

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.nostra13.universalimageloader.core.ImageLoader
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageViewActivityTest {
    @Test
    fun loadsTheImageOfItsUrlExtra() {
        val url = "http://127.0.0.1:1337/missing-image.jpg"
        val intent = Intent(ApplicationProvider.getApplicationContext(), ImageViewActivity::class.java)
            .putExtra("url", url)
        val activity = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()

        // The loader keys a view's request by the URI followed by a size suffix, so only the
        // prefix is compared; only the request is checked, so the image being missing on the
        // server does not matter.
        val loading = ImageLoader.getInstance().getLoadingUriForView(activity.mImageView)
        assertTrue("loading $loading", loading != null && loading.startsWith(url))
    }
}
