package ads

import android.app.Activity

/**
 * An interstitial shown between screens: prepare() before each chance to show one.
 */
interface InterstitialAdController {
    fun prepare()

    fun isLoaded(): Boolean

    fun canShow(): Boolean

    fun show(activity: Activity, onDismissed: () -> Unit)
}
