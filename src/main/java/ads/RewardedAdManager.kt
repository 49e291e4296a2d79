// Stand-in for the rewarded ad manager: the ad network is not rebuilt here, so no rewarded ad ever
// loads and none is watched.
package ads

import android.app.Activity
import android.content.Context

class RewardedAdManager(context: Context, adUnit: String) : RewardedAdController {
    override fun isAdLoaded(): Boolean = false

    override fun showAd(activity: Activity, onFinished: (Boolean) -> Unit) {
        onFinished(false)
    }
}
