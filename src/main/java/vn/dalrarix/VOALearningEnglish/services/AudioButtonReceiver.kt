/*
 * Routes broadcast intents from notification actions and hardware media buttons to the injected
 * AudioPlayerServiceConnection, mapping each recognized action string to one playback call and
 * ignoring any other action.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import vn.dalrarix.sdk.extensions.isAllowPlayMusicMediaService

@AndroidEntryPoint
class AudioButtonReceiver : Hilt_AudioButtonReceiver() {

    @Inject lateinit var audioPlayerServiceConnection: AudioPlayerServiceConnection

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceive(context: Context, intent: Intent) {
        // Must run first because the Hilt base class injects fields here, so
        // audioPlayerServiceConnection is uninitialized before this call.
        super.onReceive(context, intent)
        when (intent.action) {
            "vn.dalrarix.intent.action.PLAY_PAUSE" -> audioPlayerServiceConnection.togglePlayPause()
            "vn.dalrarix.intent.action.CANCEL" -> audioPlayerServiceConnection.cancel()
            "vn.dalrarix.intent.action.CONTENT" -> {
                // playContent runs only when isAllowPlayMusicMediaService returns false.
                if (!context.isAllowPlayMusicMediaService())
                    audioPlayerServiceConnection.playContent()
            }
            "vn.dalrarix.intent.action.PLAY_PREV" -> audioPlayerServiceConnection.playPrevious()
            "vn.dalrarix.intent.action.PLAY_NEXT" -> audioPlayerServiceConnection.playNext()
            Intent.ACTION_MEDIA_BUTTON -> {
                // A missing extra or one that is not a KeyEvent ends handling silently.
                val intentKeyEvent = intent.extras?.get(Intent.EXTRA_KEY_EVENT) as? KeyEvent ?: return
                // Reacting only to the key release means one press toggles once rather than twice
                // (down and up).
                if (intentKeyEvent.action == KeyEvent.ACTION_UP && intentKeyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    audioPlayerServiceConnection.togglePlayPause()
            }
        }
    }
}
