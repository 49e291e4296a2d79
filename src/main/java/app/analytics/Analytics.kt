/*
 * Sends analytics events through Parse in the background. Item events carry id and title, plus the
 * referrer's stored form when one is given; screen and search events carry only a name or a query.
 */
package app.analytics

import com.parse.ParseAnalytics

/**
 * Reports screens, searches and opened items as Parse analytics events.
 */
object Analytics {
    @JvmStatic
    fun logEvent(type: String, id: String, title: String) = trackEvent(type, id, title, null)

    @JvmStatic
    fun trackEvent(type: String, id: String, title: String, referrer: Referrer?) {
        val dimensions = mutableMapOf("id" to id, "title" to title)
        // With a referrer of source "home" and value "42", the entry is "home:42"; with no
        // referrer the key is left out.
        referrer?.let { dimensions["referrer"] = it.toParseValue() }
        ParseAnalytics.trackEventInBackground(type, dimensions)
    }

    @JvmStatic
    fun trackScreen(name: String) {
        ParseAnalytics.trackEventInBackground("screen", mapOf("name" to name))
    }

    @JvmStatic
    fun logScreen(name: String) = trackScreen(name)

    @JvmStatic
    fun logScreenView(name: String) = trackScreen(name)

    @JvmStatic
    fun trackSearch(query: String) {
        ParseAnalytics.trackEventInBackground("search", mapOf("query" to query))
    }
}
