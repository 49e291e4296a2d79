package media.player

import android.content.Context
import android.content.SharedPreferences

/**
 * Local store of the speech settings, in the app's "voale.prefs" file: the voice speed is kept
 * under "voice_speed" (with its label), the key the reader's text-to-speech reads
 */
class LocalStore(context: Context) {
    private var prefs: SharedPreferences? = context.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)

    fun saveVoiceSpeed(label: String, speed: Float) {
        prefs?.edit()?.putFloat("voice_speed", speed)?.putString("voice_speed_label", label)?.apply()
    }

    /** Closes the store; later saves do nothing */
    fun release() {
        prefs = null
    }
}
