/*
 * Tests the settings screen under Robolectric with a paused looper. Each test opens
 * SettingsActivity by intent and works on its SettingsFragment through preference keys and row
 * clicks. Tests cover app settings, the VIP rows when billing is unavailable or a purchase is
 * recorded, the contact and policy intents, and the more-apps list and its late-loading icon. They
 * also cover editing the signed-in profile and signing out. The @After hook signs out of
 * FirebaseAuth after every test, so no signed-in state carries into the next one.
 */
package vn.dalrarix.VOALearningEnglish.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import app.di.AppConfig
import app.di.AppLaunchGate
import app.di.AppSettings
import app.links.MediaCollection
import app.settings.SettingsFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.nostra13.universalimageloader.core.ImageLoader
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.dalrarix.VOALearningEnglish.MainApplication

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsActivityTest {
    /**
     * A getter, so each access fetches the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /** Opens the screen with the intent DefaultAppNavigator.openSettings builds. */
    private fun open(action: String? = null): SettingsFragment {
        val intent = Intent(app, SettingsActivity::class.java)
        if (action != null) intent.action = action
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idle()
        // The first fragment in the activity's manager is taken to be the settings fragment.
        return activity.supportFragmentManager.fragments.first() as SettingsFragment
    }

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Signs in a user with uid "u1", the same uid that later owns the saved playlist.
     */
    private fun signIn() = FirebaseAuth.getInstance().signIn(FirebaseUser("u1", "Ann", "ann@mail.example", "password"))

    /**
     * Each call advances the paused looper clock by 100 ms and runs whatever falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Clicks the row of a preference (or its widget frame) as a user would. */
    private fun click(fragment: SettingsFragment, key: String, widget: Boolean = false) {
        val list = fragment.listView
        // Asks the preference adapter for the adapter position of the row with this key.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        // Off-screen rows have no view holder, so the list scrolls and idles until the row is laid
        // out and findViewHolderForAdapterPosition can return it.
        list.scrollToPosition(position)
        idle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (widget) row.findViewById<android.view.View>(android.R.id.widget_frame)!! else row).performClick()
        idle()
    }

    @Test
    fun showsCurrentValuesAndItsReadersSeeChanges() {
        // Both values are set before the screen opens, so it shows them from its first bind.
        app.appSettings.headsetDisconnect = false
        app.appSettings.darkTheme = AppSettings.DarkTheme.DARK
        val fragment = open()

        assertFalse(fragment.findPreference<SwitchPreference>("pref_headset_disconnect")!!.isChecked)
        // The dark theme list shows the entry label "Dark" for DarkTheme.DARK as its summary.
        assertEquals("Dark", fragment.findPreference<ListPreference>("pref_dark_theme")!!.summary)

        // The click turns the switch from off to on.
        click(fragment, "pref_headset_disconnect")
        // MediaService reads this setting as pauseOnNoisy
        assertTrue(app.appSettings.pauseOnNoisy)
    }

    @Test
    fun becomeVipStaysNonVipWhenBillingIsUnavailable() {
        val fragment = open()
        // Asks to become VIP while billing is unavailable; the row must stay and the member row
        // must not appear.
        click(fragment, "pref_become_vip")

        assertFalse(AppLaunchGate.isBillingEnabled(app))
        assertNotNull(fragment.findPreference<Preference>("pref_become_vip"))
        assertNull(fragment.findPreference<Preference>("pref_vip_member"))
    }

    @Test
    fun restorePurchaseFindsNothing() {
        val fragment = open()
        click(fragment, "pref_restore_purchase")
        // Play Billing answers on its own thread; the screen handles the answer on the UI thread
        Thread.sleep(300)
        // Idling runs the billing answer once it has been posted to the main looper.
        idle()

        // Only the start of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot restore your purchase"))
        assertFalse(AppLaunchGate.isPremium(app))
    }

    @Test
    fun recordedPurchaseShowsVipMember() {
        // The purchase is recorded before the screen opens, so the screen builds the member layout
        // from the start.
        AppLaunchGate.recordPurchase(app, "test-order")
        val fragment = open()

        assertNotNull(fragment.findPreference<Preference>("pref_vip_member"))
        assertNull(fragment.findPreference<Preference>("pref_become_vip"))
        assertNull(fragment.findPreference<Preference>("pref_restore_purchase"))
    }

    @Test
    fun buyActionStartsThePurchaseFlowWithoutCrashing() {
        // The "buy" action makes the screen start the purchase flow after it is up.
        val fragment = open("buy")
        // The purchase flow starts two seconds after the screen is up
        Thread.sleep(2200)
        idle()

        // The screen must still be open, and the app must not have become ad-free.
        assertFalse(fragment.requireActivity().isFinishing)
        assertFalse(AppLaunchGate.isAdFree(app))
    }

    @Test
    fun contactAndPolicyOpenTheirIntents() {
        val fragment = open()
        val activity = shadowOf(fragment.requireActivity())

        click(fragment, "pref_contact")
        // Contact opens a chooser wrapping an email intent.
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated on newer API levels; the warning is suppressed.
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // message/rfc822 is the MIME type for an email message.
        assertEquals("message/rfc822", mail.type)

        click(fragment, "pref_policy")
        // Policy opens a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, activity.nextStartedActivity.action)
    }

    @Test
    fun moreAppsHiddenWhenTheListIsEmpty() {
        // Precondition: the default config lists no more apps; without it the check below would
        // mean nothing.
        assertTrue(app.appConfig.moreApps.isEmpty())
        val fragment = open()

        assertNull(fragment.findPreference<Preference>("pref_more_apps"))
    }

    @Test
    fun aMoreAppsIconThatLoadsAfterTheScreenIsLeftIsSet() {
        // The activity is built but not set up, so the callback is registered before its fragment
        // is created.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java))
        // Remote Config lists one more app, whose icon the local server serves
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                val settings = f as SettingsFragment
                // Delegation keeps every AppConfig member of the fragment's original config and
                // replaces only moreApps; the override matters only where the fragment reads
                // appConfig after it is created.
                settings.appConfig = object : AppConfig by settings.appConfig {
                    override val moreApps = listOf(mapOf("name" to "Other app", "detail" to "", "link" to "",
                        "icon" to "http://127.0.0.1:1337/media/cover.png?more-apps"))
                }
            }
        }, false)
        // The icon loads only once the screen is left
        ImageLoader.getInstance().pause()
        // Declared outside the try so the preference can still be checked after the screen is
        // destroyed.
        val otherApp: Preference
        try {
            // setup() runs create, start and resume, so the more-apps group is built while image
            // loading is paused.
            val fragment = controller.setup().get().supportFragmentManager.fragments.first() as SettingsFragment
            otherApp = fragment.findPreference<PreferenceGroup>("pref_more_apps")!!.getPreference(0)
            // The screen is torn down completely while loading is still paused.
            controller.pause().stop().destroy()
        } finally {
            // Resuming in finally keeps a failure from leaving the shared ImageLoader paused for
            // other tests.
            ImageLoader.getInstance().resume()
        }
        // Polls up to 10 s of real time for the icon to be set on the preference kept from the
        // destroyed screen.
        val end = System.currentTimeMillis() + 10_000
        while (otherApp.icon == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        assertNotNull(otherApp.icon)
    }

    @Test
    fun signedInProfileShowsTheNameAndEditsIt() {
        signIn()
        val fragment = open()
        // The profile row's title is the signed-in user's display name.
        assertEquals("Ann", fragment.findPreference<Preference>("pref_user_profile")!!.title)

        click(fragment, "pref_user_profile")
        // The profile row opens an input dialog; typing a new name and confirming should update
        // it.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("Bea")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()

        // The new name reaches both the auth user and the row title.
        assertEquals("Bea", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals("Bea", fragment.findPreference<Preference>("pref_user_profile")!!.title)
    }

    @Test
    fun signOutLeavesTheAccountAndClearsLocalPlaylists() {
        signIn()
        val fragment = open()
        // Saves a local collection owned by uid "u1" with objectId "p1", which sign-out should
        // remove.
        fragment.contentRepository.saveCollectionInfo(MediaCollection("u1", -1001, "Mine").apply { objectId = "p1" })

        // The widget frame of the profile row opens the sign-out confirmation, and its negative
        // button confirms.
        click(fragment, "pref_user_profile", widget = true)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        // The local playlist is gone, and the profile row is removed from the screen.
        assertNull(fragment.contentRepository.getCollectionById("p1"))
        assertNull(fragment.findPreference<Preference>("pref_user_profile"))
    }
}
