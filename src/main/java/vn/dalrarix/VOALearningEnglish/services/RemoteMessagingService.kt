/*
 * Firebase messaging service that turns data messages tagged ARTICLE or VIDEO in the fmt field
 * into content notifications. Each notification is built off the main thread and posted on the UI
 * thread. Refreshed tokens are forwarded to ParseSessionHelper.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.app.NotificationChannel
import android.app.NotificationManager

import app.di.AppSettings
import app.images.WebResourceController
import app.media.ContentItem
import app.notification.ContentNotifier

import bolts.Task

import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import media.player.ParseSessionHelper

import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.data.models.Video

private const val DEFAULT_NOTIFICATION_CHANNEL_ID = "vn.dalrarix.VOALearningEnglish.DEFAULT_CHANNEL"

@AndroidEntryPoint
class RemoteMessagingService : Hilt_RemoteMessagingService() {
    @Inject
    lateinit var appSettings: AppSettings
    @Inject
    lateinit var notificationManager: NotificationManager
    @Inject
    lateinit var remoteNotificationBuilder: ContentNotifier
    @Inject
    lateinit var webResourceController: WebResourceController

    /**
     * Drops the message when notifications are off, the fmt tag is missing or unknown, or the
     * payload does not parse into an item. The tag and the item id hash together form the
     * notification key, so a repeat push for the same item replaces its earlier notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (!appSettings.notificationsEnabled) return
        val payload = remoteMessage.data
        val tag = payload["fmt"]?.uppercase() ?: return
        val item: ContentItem = when (tag) {
            "ARTICLE" -> Article.fromPushPayload(payload)
            "VIDEO" -> Video.fromPushPayload(payload)
            else -> null
        } ?: return

        createDefaultChannel()
        Task.callInBackground { remoteNotificationBuilder.buildNotification(item) }
            .onSuccess({ task ->
                val notification = task.result ?: return@onSuccess
                notificationManager.notify(tag, item.globalId().hashCode(), notification)
            }, Task.UI_THREAD_EXECUTOR)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        ParseSessionHelper.saveFcmToken(token)
    }

    private fun createDefaultChannel() {
        // Returns early when the channel already exists, so repeated calls create it only once.
        notificationManager.getNotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID)?.let { return }
        val channel = NotificationChannel(
            DEFAULT_NOTIFICATION_CHANNEL_ID,
            "VOA Learning English notification",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
    }
}
