package vn.dalrarix.VOALearningEnglish.services

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

import vn.dalrarix.sdk.ui.activities.INNLExpandedControllerActivity

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        // The same activity is the target of the cast notification and the expanded controller.
        val notificationOptions =
            NotificationOptions.Builder().setTargetActivityClassName(
                INNLExpandedControllerActivity::class.java.name
            ).build()
        val mediaOptions =
            CastMediaOptions.Builder().setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(
                    INNLExpandedControllerActivity::class.java.name
                ).build()
        return CastOptions.Builder().setReceiverApplicationId(receiverApplicationId)
            .setCastMediaOptions(mediaOptions).build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        // Null means no session providers beyond the default cast one.
        return null
    }

    companion object {
        //Constant value used for Media Receiver App ID
        private const val receiverApplicationId = "YOUR_CAST_APP_ID"
    }
}
