// Stand-in for the banner ad under the viewer's pages (ad services are not rebuilt here): a plain
// empty view that keeps its ad unit and the request it was given, and shows no ad. Ad-free users
// get no banner request at all.
package views

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.di.AppLaunchGate

class BannerAdView(private val adUnit: String, activity: Activity) {
    private val container = FrameLayout(activity)

    /** The last request taken, or null before one (and always for ad-free users). */
    var request: Bundle? = null
        private set

    fun view(): View = container

    fun adUnit(): String = adUnit

    fun load(adRequest: Bundle) {
        if (AppLaunchGate.isPremium(container.context)) return
        request = adRequest
    }

    fun pause() {}

    fun resume() {}

    /** Takes the banner off the screen; a new one is made for the next ad unit. */
    fun destroy() {
        (container.parent as? ViewGroup)?.removeView(container)
        request = null
    }
}
