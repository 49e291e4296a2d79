/*
 * Opens the about screen's preferences and checks what each click does. Share, rate, contact and
 * policy start intents that are read back through the Robolectric shadow. The trial flow signs in
 * a new Firebase account, takes the dialog's positive button, completes the share with a result,
 * and then waits until the Parse user and the server both hold the trial dates. Buying and
 * restoring stay unpaid. Signing out clears both accounts and the user's saved playlists. Server
 * answers arrive on other threads, so results are polled; the After hook signs out of Firebase and
 * Parse so each test starts signed out.
 */
package vn.dalrarix.VOALearningEnglish.ui.about

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.test.core.app.ApplicationProvider
import app.di.AppLaunchGate
import app.links.MediaCollection
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.parse.ParseUser
import io.realm.Realm
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.fragments.PreferencesFragment

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AboutActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Advances the paused main looper by 100 ms of looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Waits (running the main looper) until [value] gives non-null; the server answers on other threads. */
    private fun <T> waitFor(value: () -> T?): T {
        // At most 200 rounds of 100 ms of looper time plus a 50 ms real sleep, so it gives up
        // after at least 10 s of wall time.
        repeat(200) {
            idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * A null action opens the plain screen, while "trial" or "buy" start their flows on opening.
     */
    private fun open(action: String? = null): AboutActivity {
        val intent = Intent(app, AboutActivity::class.java).setAction(action)
        return Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Looks the preference up in the PreferencesFragment hosted in the fragment container; null
     * means the preference was removed.
     */
    private fun AboutActivity.pref(key: String): Preference? =
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferencesFragment).findPreference(key)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        ParseUser.logOut()
    }

    @Test
    fun shareRateContactAndPolicyOpenTheirIntents() {
        val activity = open()
        val shadow = shadowOf(activity)

        activity.onPreferenceClick(activity.pref("pref_share")!!)
        @Suppress("DEPRECATION")
        val share = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Nice app to learn English: https://links.example/landing?channel=Share", share.getStringExtra(Intent.EXTRA_TEXT))

        activity.onPreferenceClick(activity.pref("pref_rate")!!)
        assertEquals("market://details?id=vn.dalrarix.VOALearningEnglish", shadow.nextStartedActivity.dataString)

        activity.onPreferenceClick(activity.pref("pref_contact")!!)
        @Suppress("DEPRECATION")
        assertEquals("message/rfc822", shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        activity.onPreferenceClick(activity.pref("pref_policy")!!)
        assertEquals("http://www.company.example/policy.html", shadow.nextStartedActivity.dataString)
    }

    @Test
    fun trialIsGrantedOnceAfterSignInAndShare() {
        // A fresh account of the sign-in stand-in, so that the server holds no trial for it yet
        val uid = "about-trial-" + System.nanoTime()
        FirebaseAuth.getInstance().signIn(FirebaseUser(uid, "Trial Tester", "$uid@mail.example", "facebook.com"))
        try {
            val activity = open("trial")
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            // Signed in (name and email from the account), the share sheet opens; the share is made
            val share = waitFor { shadowOf(activity).nextStartedActivityForResult }
            // The share is started for a result with request code 102, and that result drives the
            // trial.
            assertEquals(102, share.requestCode)
            shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null)

            // Waits for a current user that has a trialEnd date and no unsaved changes, meaning
            // the first save finished.
            val user = waitFor { ParseUser.getCurrentUser()?.takeIf { it.getDate("trialEnd") != null && !it.isDirty } }
            assertEquals("$uid@mail.example", user.email)
            // 7 × 24 × 3600 × 1000 = 604,800,000 ms, so the trial lasts exactly seven days.
            assertEquals(7 * 24 * 3600 * 1000L, user.getDate("trialEnd")!!.time - user.getDate("trialStart")!!.time)
            // The second save runs in the background: the server has the dates once it is done
            val saved = waitFor { ParseUser.getQuery().get(user.objectId).takeIf { it.getDate("trialEnd") != null } }
            assertEquals(user.getDate("trialEnd"), saved.getDate("trialEnd"))
            assertTrue(activity.pref("pref_7day_trial")!!.summary!!.endsWith("(Using)"))

            // A second trial is refused
            open("trial")
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals("Trial Already Used", latestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        } finally {
            // Deletes the server user only if it is this test's account, so other users are left
            // alone.
            ParseUser.getCurrentUser()?.takeIf { it.getString("name") == "Trial Tester" }?.delete()
        }
    }

    @Test
    fun buyBecomeVipAndRestoreStayUnpaid() {
        val activity = open("buy")
        // The purchase starts two seconds after the screen is up; billing answers unpaid here
        Thread.sleep(2200)
        idle()
        activity.onPreferenceClick(activity.pref("pref_become_vip")!!)
        activity.onPreferenceClick(activity.pref("pref_restore_purchase")!!)

        // The restore answer arrives as a toast, so the wait polls the latest toast text.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() }.startsWith("Cannot restore your purchase"))
        assertFalse(AppLaunchGate.isPremium(app))
        // Still unpaid, so the become VIP entry remains on the screen.
        assertNotNull(activity.pref("pref_become_vip"))
    }

    @Test
    fun signOutLeavesTheAccountAndDropsTheUsersPlaylists() {
        val account = FirebaseUser("local-learner", "Local Learner", "local-learner@mail.example", "password")
        FirebaseAuth.getInstance().signIn(account)
        // The Firebase id token is passed to Parse to log in with the "firebase" provider.
        val token = account.getIdToken(false).result.token!!
        ParseUser.logInWithInBackground("firebase", mapOf("id" to "local-learner", "access_token" to token)).waitForCompletion()
        Realm.getDefaultInstance().apply {
            beginTransaction()
            // A playlist with an objectId counts as stored for the user, so sign-out must remove
            // it.
            copyToRealmOrUpdate(MediaCollection("u1", -1001, "Mine").apply { objectId = "p1" })
            commitTransaction()
        }
        val activity = open()
        assertEquals("Local Learner", activity.pref("pref_user_info")!!.title)

        activity.onPreferenceClick(activity.pref("pref_user_info")!!)
        // The negative button of the account dialog signs out.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        waitFor { if (ParseUser.getCurrentUser() == null) true else null }
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(activity.pref("pref_user_info"))
        // Only collections with an objectId are counted, so local ones without it do not affect
        // the assertion.
        assertEquals(0, Realm.getDefaultInstance().where(MediaCollection::class.java).isNotNull("objectId").findAll().size)
    }
}
