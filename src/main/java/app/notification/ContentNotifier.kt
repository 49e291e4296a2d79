/*
 * Builds a tap-to-open notification for a content item. buildNotification tries to load the item's
 * cover through the web resource controller. It uses a big-picture style when the decode yields a
 * bitmap and a big-text style otherwise. It then attaches the pending intent from
 * createContentIntent, which relaunches the home activity with the item and a notification
 * referrer as extras.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.RingtoneManager
import app.analytics.Referrer
import app.images.ResourceType
import app.images.WebResourceController
import app.media.ContentItem
import androidx.core.app.NotificationCompat
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

class ContentNotifier(
  val context: Context,
  val webResourceController: WebResourceController,
) {
  fun buildNotification(contentItem: ContentItem): Notification {
    var cover: Bitmap? = null
    // A missing cover, a null stream or a failed decode all leave cover null, which selects the
    // text style; use closes the stream after decoding.
    contentItem.cover?.let {
      webResourceController.getResourceStream(it, ResourceType.IMAGE)
        ?.use { stream ->
          cover = BitmapFactory.decodeStream(stream)
        }
    }

    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    val style = if (cover != null) {
      NotificationCompat.BigPictureStyle()
        .bigPicture(cover)
        .setSummaryText(contentItem.subtitle)
    } else {
      NotificationCompat.BigTextStyle()
        .bigText(contentItem.subtitle);
    }

    return NotificationCompat.Builder(context, "vn.dalrarix.VOALearningEnglish.DEFAULT_CHANNEL")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentTitle(contentItem.title)
      .setContentText(contentItem.subtitle)
      .setTicker(contentItem.title)
      .setSound(notificationSound, AudioManager.STREAM_NOTIFICATION)
      .setColor(-12409355)
      .setStyle(style)
      .setAutoCancel(true)
      .setContentIntent(createContentIntent(contentItem))
      .build()
  }

  fun createContentIntent(item: ContentItem): PendingIntent {
    val intent = Intent(context, HomeActivity::class.java)
    val referrer = Referrer("notification", null)

    intent.action = "vn.dalrarix.intent.action.CONTENT"
    intent.putExtra("item", item)
    intent.putExtra("referrer", referrer)
    // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK drops any
    // existing task so the home activity starts fresh.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

    // The request code is the hash of the item's global id, so different items get separate
    // pending intents. FLAG_UPDATE_CURRENT replaces the extras when the same item is notified
    // again.
    return PendingIntent.getActivity(
      context, item.globalId().hashCode(), intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  companion object {
  }
}
