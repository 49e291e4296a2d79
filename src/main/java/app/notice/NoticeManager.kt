package app.notice

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Shows the app's notice (the Remote Config value "notice_message") once: a notice already shown
 * is not shown again, and an empty one is never shown.
 */
object NoticeManager {

    private const val KEY_SHOWN = "notice_shown"
    private var prefs: SharedPreferences? = null

    fun initialize(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)
    }

    /** Returns true when the notice was shown by this call. */
    fun maybeShowNotice(activity: Activity): Boolean {
        val prefs = prefs ?: return false
        val message = FirebaseRemoteConfig.getInstance().getString("notice_message").trim()
        if (message.isEmpty() || prefs.getString(KEY_SHOWN, null) == message) return false
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
        prefs.edit().putString(KEY_SHOWN, message).apply()
        return true
    }
}
