/*
 * Records a purchase, launches home, loads article 101 and asks the navigator to download it;
 * progressSubject emitting the item marks the download as done. The item's folder is then checked
 * for page, cover and audio, and the Offline collection for the item. Finally a
 * CollectionViewModel for Offline removes the item and the whole folder must be gone.
 * settleUntil() here waits up to 20 s and, unlike the wait in the playlist tests, does no final
 * idle.
 */
package app.di

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.collection2.CollectionViewModel
import app.links.MediaCollection
import app.media.ContentItem
import app.media.ItemRef
import app.media.getItemDirectory
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

/**
 * Download for offline of the seed's article 101 (page, cover and audio on the local server),
 * for a VIP user, and its removal from the Offline collection.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aDownloadedItemsFilesGoIntoItsFolderAndRemovingItDeletesThem() {
        // The purchase is recorded before home starts, so the app runs as a VIP user from launch.
        AppLaunchGate.recordPurchase(app, "test-order")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        val navigator = home.appNavigator as DefaultAppNavigator
        val load = navigator.contentRepository.loadItem(ItemRef(ItemRef.DeepLinkType.ARTICLE, "101"))
        settleUntil { load.isCompleted }
        val article = load.result!!
        var downloaded: ContentItem? = null
        // The subscriber keeps the last item emitted; a non-null value ends the wait below.
        navigator.appGlobal.progressSubject.subscribe { downloaded = it }

        navigator.requestDownload(article, home)
        settleUntil { downloaded != null }

        val folder = File(getItemDirectory(article, app))
        // File.length() is 0 for a missing file, so each check covers both existence and non-empty
        // content.
        assertTrue(File(folder, "101.html").length() > 0)
        assertTrue(File(folder, "Images/cover.png").length() > 0)
        assertTrue(File(folder, "audio.mp3").length() > 0)
        assertTrue(navigator.contentRepository.getCachedItems(MediaCollection.OFFLINE).any { it.globalId() == article.globalId() })

        // The view model is built directly with the navigator's own repository and web resource
        // controller, so removal works on the same data the download wrote.
        CollectionViewModel(app, RemoteAppConfig(), navigator.appGlobal, MediaCollection.OFFLINE,
            navigator.contentRepository, navigator.webResourceController,
            app.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)).removeItem(downloaded!!)
        // Checked right after removeItem() with no wait, so the folder must be deleted before that
        // call returns.
        assertFalse(folder.exists())
    }
}
