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
import b0.l_2
import java.io.Serializable
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

class ContentNotifier(
  val context: Context,
  val webResourceController: WebResourceController,
) {
  /**
   * A missing cover, a null stream or an image that fails to decode all leave cover null, which
   * selects the text-only style below.
   */
  fun buildNotification(contentItem: ContentItem): Notification {
    var cover: Bitmap? = null
    contentItem.cover?.let {
      webResourceController.getResourceStream(it, ResourceType.IMAGE)
        ?.let { stream ->
          cover = BitmapFactory.decodeStream(stream)
        }
    }

    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    val style = if (cover != null) {
      l_2.b_2()
        .i(cover)
        .j(contentItem.subtitle)
    } else {
      l_2.c_2()
        .h(contentItem.subtitle);
    }

    val notification = l_2.e_2(context, "vn.dalrarix.VOALearningEnglish.DEFAULT_CHANNEL")
      .B(R.drawable.ic_notification)
      .m(contentItem.title)
      .l(contentItem.subtitle)
      .G(contentItem.title)
      .D(notificationSound, AudioManager.STREAM_NOTIFICATION)
      .i(-12409355)
      .E(style)
      .f(true)
      .k(createContentIntent(contentItem))
      .c()

    return notification
  }

  fun createContentIntent(item: ContentItem): PendingIntent {
    val intent = Intent(context, HomeActivity::class.java)
    val referrer = Referrer("notification", null)

    intent.action = "vn.dalrarix.intent.action.CONTENT"
    // The cast selects the Serializable overload of putExtra. ContentItem must implement
    // Serializable, or this throws ClassCastException.
    intent.putExtra("item", item as Serializable)
    intent.putExtra("referrer", referrer)
    // Clearing the task means a tap always starts HomeActivity on a fresh back stack.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

    // The request code comes from the item's id, so each item keeps its own PendingIntent.
    // UPDATE_CURRENT refreshes the extras when the same item is posted again. Items whose ids hash
    // equal share one intent.
    return PendingIntent.getActivity(
      context, item.globalId().hashCode(), intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  companion object {
  }
}
