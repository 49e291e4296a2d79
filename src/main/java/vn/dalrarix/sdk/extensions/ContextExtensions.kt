package vn.dalrarix.sdk.extensions

import android.app.ActivityManager
import android.content.Context

/**
 * Whether the app's media service (the current player, `services.MediaService`) is playing in the
 * foreground: its notification then owns the content taps.
 */
@Suppress("DEPRECATION")
fun Context.isAllowPlayMusicMediaService(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // getRunningServices still returns the caller's own services.
    return activityManager.getRunningServices(Int.MAX_VALUE).any {
        it.foreground && it.service.packageName == packageName &&
            it.service.className.endsWith(".services.MediaService")
    }
}
