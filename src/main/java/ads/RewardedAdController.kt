package ads

import android.app.Activity

/**
 * A rewarded ad: showAd reports whether it was watched to the end.
 */
interface RewardedAdController {
    fun isAdLoaded(): Boolean

    fun showAd(activity: Activity, onFinished: (Boolean) -> Unit)
}
