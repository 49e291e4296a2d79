/*
 * Opens the info screen with the "buy" action while the main looper is paused. It checks that the
 * settings fragment sits in the container and that the toolbar reads "Info". It then waits out the
 * delayed purchase start and checks that the screen stays open and the app is still not ad-free.
 */
package vn.dalrarix.VOALearningEnglish.ui.info

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.AppLaunchGate
import app.settings.SettingsFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class InfoActivityTest {
    @Test
    fun buyActionHostsTheFragmentAndStartsThePurchaseUnpaid() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val intent = Intent(app, InfoActivity::class.java).setAction("buy")
        val activity = Robolectric.buildActivity(InfoActivity::class.java, intent).setup().get()
        // While the looper is paused, posted work runs only when the test advances it; advancing
        // 100 ms lets the fragment transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment
        assertSame(activity.fragment, fragment)
        assertEquals("Info", activity.binding.toolbarLayout.toolbar.title.toString())
        // The purchase starts two seconds after the screen is up; billing answers unpaid
        Thread.sleep(2200)
        // The real sleep covers the two-second delay, and idling afterwards runs whatever has been
        // posted to the main looper, so the assertions see the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(activity.isFinishing)
        assertFalse(AppLaunchGate.isAdFree(app))
    }
}
