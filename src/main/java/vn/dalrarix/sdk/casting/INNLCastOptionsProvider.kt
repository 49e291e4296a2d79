/*
 * Supplies the Cast framework with its session options: the default media receiver as target, and
 * one activity used both as the expanded controller and as the destination of media notification
 * taps. getCastOptions builds the notification options first, nests them in the media options,
 * then wraps those with the receiver id in the final CastOptions.
 */
package vn.dalrarix.sdk.casting

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import vn.dalrarix.sdk.ui.activities.INNLExpandedControllerActivity

class INNLCastOptionsProvider : OptionsProvider {
  // The SDK's Default Media Receiver, which plays the plain media URLs CastConnector loads.
  val receiverAppId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID

  override fun getCastOptions(
    context: Context
  ): CastOptions {
    val notificationOptions: NotificationOptions = NotificationOptions.Builder().run {
      setTargetActivityClassName(INNLExpandedControllerActivity::class.java.name)
      build()
    }

    val mediaOptions: CastMediaOptions = CastMediaOptions.Builder().run {
      setNotificationOptions(notificationOptions)
      setExpandedControllerActivityClassName(INNLExpandedControllerActivity::class.java.name)
      build()
    }

    return CastOptions.Builder().run {
      setReceiverApplicationId(receiverAppId)
      setCastMediaOptions(mediaOptions)
      build()
    }
  }

  /**
   * Returning null adds no session providers beyond the Cast one.
   */
  override fun getAdditionalSessionProviders(
    context: Context
  ): MutableList<SessionProvider>? = null
}
