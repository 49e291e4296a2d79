package util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.di.AppLaunchGate
import app.links.fromPath
import app.media.ItemRef
import app.util.NetworkUtils

/**
 * Recognises the app's own links (the hosts AppLaunchGate treats as internal, with a path that
 * names an item, program or playlist) and hands them to the app's deep-link entry.
 */
object DeepLinkUtil {

    class Link(private val url: String) {
        fun target(): Uri = Uri.parse(url)
    }

    /** Null for any URL that is not an app link. */
    fun parseLink(url: String): Link? {
        if (!AppLaunchGate.isDeepLinkAllowed(url)) return null
        val path = NetworkUtils.getPath(url) ?: return null
        ItemRef.fromPath(path) ?: return null
        return Link(url)
    }

    /** Opens the link as a VIEW intent that only this app receives (its deep-link entry). */
    fun openLink(activity: Activity, target: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, target).setPackage(activity.packageName))
    }
}
