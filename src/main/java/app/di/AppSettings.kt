package app.di

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's settings, kept in the app's preferences.
 */
class AppSettings(context: Context, private val prefs: SharedPreferences) {
    /** 1 for high quality audio, otherwise low. */
    var audioQuality: Int
        get() = prefs.getInt(KEY_AUDIO_QUALITY, 0)
        set(value) = prefs.edit().putInt(KEY_AUDIO_QUALITY, value).apply()

    /** -1 for the mobile video, 1 for high quality, otherwise the plain video. */
    var videoQuality: Int
        get() = prefs.getInt(KEY_VIDEO_QUALITY, 0)
        set(value) = prefs.edit().putInt(KEY_VIDEO_QUALITY, value).apply()

    companion object {
        private const val KEY_AUDIO_QUALITY = "Settings|AudioQuality"
        private const val KEY_VIDEO_QUALITY = "Settings|VideoQuality"
    }
}
