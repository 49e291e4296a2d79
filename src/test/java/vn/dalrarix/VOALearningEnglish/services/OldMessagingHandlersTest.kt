/*
 * Runs the older push message service, the token service and the connectivity receiver directly
 * through their handlers. A data message with an article format becomes one notification whose tap
 * intent carries a payload with the content id, unless the notification preference is off. A new
 * token is written to the current Parse installation. A connectivity broadcast makes the app
 * reload its host set, which the test polls for.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.parse.ParseInstallation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.model.NotificationPayload

/** The older messaging service, token service and connectivity receiver, run by their handlers. */
@RunWith(RobolectricTestRunner::class)
class OldMessagingHandlersTest {
    /**
     * Getters, so each use reads the application context and its notification manager afresh.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_NETWORK_STATE)

    /**
     * Each call builds a new message with the same data, so both deliveries in the test are
     * identical.
     */
    private fun message() = RemoteMessage.Builder("voa@fcm.example")
        .addData("fmt", "article").addData("id", "103")
        .addData("_title", "Sleep and Your Health").addData("_subtitle", "Rest well").build()

    @Test
    fun aMessageBecomesANotificationForTheOldHomeUnlessNotificationsAreOff() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(message())
        // single() fails unless exactly one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals("Sleep and Your Health", shadowOf(notification).contentTitle.toString())
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("vn.dalrarix.VOALearningEnglish.action.PUSH_MESSAGE", intent.action)
        assertEquals(103, (intent.getSerializableExtra("info") as NotificationPayload).contentId)

        manager.cancelAll()
        // commit() writes the preference synchronously, so the next delivery already sees
        // notifications turned off.
        app.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE).edit().putBoolean("pref_notification", false).commit()
        service.onMessageReceived(message())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aNewTokenIsSavedToTheInstallation() {
        Robolectric.setupService(MyFirebaseInstanceIDService::class.java).onNewToken("token-h14")
        assertEquals("token-h14", ParseInstallation.getCurrentInstallation().getString("FCMToken"))
    }

    @Test
    fun aConnectivityChangeReloadsTheTrustedHosts() {
        // The reload finishes on another thread; the loop runs the looper for up to 5 s until the
        // set is no longer empty.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val end = System.currentTimeMillis() + 5_000
        while (app.trustedHosts.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(setOf("127.0.0.1"), app.trustedHosts)
    }
}
