package db

import android.util.Log

/**
 * The app's analytics calls. No analytics service is linked into this build (a plain stand-in):
 * each screen view and search is written to the log under the tag "Analytics".
 */
object Analytics {
    private const val TAG = "Analytics"

    @JvmStatic
    fun trackScreen(screenName: String) {
        Log.i(TAG, "screen_view: $screenName")
    }

    @JvmStatic
    fun logScreen(screenName: String) {
        Log.i(TAG, "screen_view: $screenName")
    }

    @JvmStatic
    fun logScreenView(screenName: String) {
        Log.i(TAG, "screen_view: $screenName")
    }

    @JvmStatic
    fun trackSearch(query: String) {
        Log.i(TAG, "search: $query")
    }
}
